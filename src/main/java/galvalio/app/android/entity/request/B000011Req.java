package galvalio.app.android.entity.request;

/**
 * No fields: nothing sets any.
 */
public class B000011Req extends BasicReq {

}
