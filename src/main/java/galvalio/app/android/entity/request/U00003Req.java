package galvalio.app.android.entity.request;

/**
 * 密碼變更
 */
public class U00003Req extends BasicReq {

}
