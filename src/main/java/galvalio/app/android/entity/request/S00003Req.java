/*
 * Declares no fields, so only what it inherits from BasicReq is sent.
 */
package galvalio.app.android.entity.request;

public class S00003Req extends BasicReq {

}
