package galvalio.app.android.entity.response;

/**
 * No fields; callers only test the data for null.
 */
public class B00001Data extends BasicData {

}
