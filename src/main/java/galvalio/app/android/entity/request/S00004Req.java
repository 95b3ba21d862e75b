package galvalio.app.android.entity.request;

/**
 * No fields: nothing sets any.
 */
public class S00004Req extends BasicReq {

}
