package galvalio.app.android.entity.response;

/**
 * 智慧尾燈設定公里間隔
 */
public class B000016Data extends BasicData {

}
