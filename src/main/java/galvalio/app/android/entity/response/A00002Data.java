/*
 * Declares no members; it is only a separate type for this response.
 */
package galvalio.app.android.entity.response;

public class A00002Data extends BasicData {

}
