/*
 * Adds no fields to BasicData, so nothing beyond BasicData's fields is read into it.
 */
package galvalio.app.android.entity.response;

public class B00001Data extends BasicData {

}
