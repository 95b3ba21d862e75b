package galvalio.app.android.entity.request;

/**
 * Sets a new password after a verified "forget" code.
 */
public class A00005Req extends BasicReq {

    private String account;
    /** AccountTypesEnum value */
    private String type;
    /** the new password */
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
