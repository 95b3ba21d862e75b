package galvalio.app.android.entity.response;

/**
 * 使用者登入
 */
public class U00001Data extends BasicData {

}
