package galvalio.app.android.entity.response;

/**
 * 預約智慧尾燈變更公里數
 */
public class B000011Data extends BasicData {

}
