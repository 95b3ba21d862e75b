/*
 * Holds the single push token string, and the setter stores it as given, including null.
 */
package galvalio.app.android.entity.request;

/**
 * Stores the push token.
 */
public class U00004Req extends BasicReq {

    private String pushToken;

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
