package galvalio.app.android.entity.response;

/**
 * 靜態智能尾燈綁定
 */
public class A000011Data extends BasicData {

}
