/*
 * Request pairing an authorizationId with a verdict string. Both are sent as given, and this class
 * defines no allowed verdict values.
 */
package galvalio.app.android.entity.request;

public class B00004Req extends BasicReq {

    private String authorizationId;
    private String verdict;

    public String getAuthorizationId() {
        return authorizationId;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public String getVerdict() {
        return verdict;
    }

    public void setVerdict(String verdict) {
        this.verdict = verdict;
    }
}
