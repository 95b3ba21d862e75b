/*
 * Gson fills the concrete ArrayList of accounts from the reply, and the list stays null if the
 * field is absent.
 */
package galvalio.app.android.entity.response;

import java.util.ArrayList;

public class A00004Data extends BasicData {

    /** e-mails of the bike's users */
    private ArrayList<String> accounts;

    public ArrayList<String> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<String> accounts) {
        this.accounts = accounts;
    }
}
