/*
 * Holds the account plus two enum-valued strings giving its kind and what the code is for.
 */
package galvalio.app.android.entity.request;

/**
 * Requests a verification code.
 */
public class A00001Req extends BasicReq {

    /**
     * Each value is stored as given, with no format check.
     */
    private String account;
    /** AccountTypesEnum value */
    private String type;
    /** AccountPurposeEnum value */
    private String purpose;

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

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
