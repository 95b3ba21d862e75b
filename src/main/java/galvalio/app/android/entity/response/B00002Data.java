/*
 * Adds nothing to BasicData and serves only as a distinct response type.
 */
package galvalio.app.android.entity.response;

public class B00002Data extends BasicData {

}
