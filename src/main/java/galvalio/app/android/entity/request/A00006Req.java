/*
 * Holds the three strings the login call sends: account, password and account type. Each setter
 * stores its argument as given, and nothing in this class trims, checks the format of or hashes
 * any of them.
 */
package galvalio.app.android.entity.request;

/**
 * Logs in with e-mail and password.
 */
public class A00006Req extends BasicReq {

    private String account;
    private String password;
    /** AccountTypesEnum value */
    private String type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
