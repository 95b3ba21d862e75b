package galvalio.app.android.entity.response;

/**
 * 靜態肢體感應器註冊
 */
public class A000010Data extends BasicData {

}
