/*
 * Holds the token and user id from this reply's data part, and either one stays null when the
 * reply leaves it out.
 */
package galvalio.app.android.entity.response;

public class A00003Data extends BasicData {

    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
