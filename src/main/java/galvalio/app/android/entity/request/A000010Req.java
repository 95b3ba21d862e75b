package galvalio.app.android.entity.request;

/**
 * 靜態肢體感應器註冊
 */
public class A000010Req extends BasicReq {
}
