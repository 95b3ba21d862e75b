/*
 * Adds nothing to BasicReq, so its inherited fields are all it carries.
 */
package galvalio.app.android.entity.request;

public class S00004Req extends BasicReq {

}
