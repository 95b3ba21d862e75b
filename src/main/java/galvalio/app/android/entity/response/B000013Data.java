package galvalio.app.android.entity.response;

/**
 * 通知更換電池
 */
public class B000013Data extends BasicData {

}
