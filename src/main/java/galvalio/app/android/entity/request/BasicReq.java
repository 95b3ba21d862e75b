package galvalio.app.android.entity.request;

/**
 * 上傳資料補集
 */
public class BasicReq {
}
