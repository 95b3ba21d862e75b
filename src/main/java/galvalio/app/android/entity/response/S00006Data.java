package galvalio.app.android.entity.response;

/**
 * No fields of its own; only the Serializable BasicData type is inherited.
 */
public class S00006Data extends BasicData {

}
