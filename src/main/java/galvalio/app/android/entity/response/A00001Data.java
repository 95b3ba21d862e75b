/*
 * Adds nothing to BasicData and serves only as a distinct response type.
 */
package galvalio.app.android.entity.response;

public class A00001Data extends BasicData {

}
