/*
 * Declares no members; it is only a separate type for this response.
 */
package galvalio.app.android.entity.response;

public class U00005Data extends BasicData {

}
