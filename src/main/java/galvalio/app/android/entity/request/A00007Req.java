package galvalio.app.android.entity.request;

/**
 * Logs in with a third-party account, or links one.
 */
public class A00007Req extends BasicReq {

    private String authorizationCode;
    /** the id given by the third party */
    private String userId;
    /** OtherWayLoginEnum value */
    private String channel;

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
