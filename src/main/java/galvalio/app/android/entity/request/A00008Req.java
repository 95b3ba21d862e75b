/*
 * Holds only the new address as a string, and the setter stores it without any format check.
 */
package galvalio.app.android.entity.request;

/**
 * Changes the e-mail.
 */
public class A00008Req extends BasicReq {

    private String newEmail;

    public String getNewEmail() {
        return newEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }
}
