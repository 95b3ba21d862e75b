/*
 * Carries the same two strings as the e-mail login reply, userId and token, but for a third-party
 * login or link.
 */
package galvalio.app.android.entity.response;

public class A00007Data extends BasicData {

    /** the app's user id */
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
