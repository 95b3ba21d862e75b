package galvalio.app.android.entity.response;

/**
 * 綁定推送ID
 */
public class U00004Data extends BasicData {

}
