package galvalio.app.android.entity.request;

/**
 * 使用者登出
 */
public class U00002Req extends BasicReq {

}
