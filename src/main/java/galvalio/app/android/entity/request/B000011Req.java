/*
 * Adds no fields to BasicReq, so it sends only the fields it inherits.
 */
package galvalio.app.android.entity.request;

public class B000011Req extends BasicReq {

}
