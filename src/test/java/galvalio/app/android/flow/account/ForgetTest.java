/*
 * Robolectric flow tests for recovering a forgotten password, and for finding an account's e-mail
 * from a bike's serial. They drive real activities against the stub server that AppHost.fresh
 * returns, and use the static Steps helpers to type, click and wait. The password path runs from
 * login through the forgot-password page and the validation screen to the set-password screen,
 * then proves the old password fails and the new one works. The e-mail path goes through scan,
 * which types a serial into the capture screen and hands the forgot-e-mail page's result back to
 * the login page by hand.
 */
package galvalio.app.android.flow.account;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.google.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static galvalio.app.android.flow.account.Steps.awaitToast;
import static galvalio.app.android.flow.account.Steps.awaitToken;
import static galvalio.app.android.flow.account.Steps.click;
import static galvalio.app.android.flow.account.Steps.dialog;
import static galvalio.app.android.flow.account.Steps.enterCode;
import static galvalio.app.android.flow.account.Steps.text;
import static galvalio.app.android.flow.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S6 forgot password and S7 forgot e-mail, from the login page. */
@RunWith(RobolectricTestRunner.class)
public class ForgetTest {
    /**
     * One fixed e-mail shared by the password test and its asserts.
     */
    private static final String EMAIL = "rider@example.org";
    private StubServer server;

    @Before
    public void setUp() {
        // The asserts read users, codes and the access log from this server.
        server = AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.endScreens();
    }

    private LoginActivity loginWithEmail(String email) {
        LoginActivity login = AppHost.launch(LoginActivity.class);
        type(login, R.id.et_input_email, email);
        return login;
    }

    @Test
    public void aNewPasswordReplacesTheOldOne() {
        // An account with an old password, so the later logins can tell the old password from the
        // new one.
        server.createUser(EMAIL, "ride2024");
        LoginActivity login = loginWithEmail(EMAIL);
        click(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = AppHost.followTo(ForgetPasswordActivity.class);
        assertEquals(EMAIL, text(forget, R.id.et_input));
        click(forget, R.id.bt_send);
        ValidationActivity validation = AppHost.followTo(ValidationActivity.class);
        awaitToast("Verification code sent");
        // The code is read from the server's record under the "forget" purpose, so no mail has to
        // be delivered.
        enterCode(validation, server.lastCode(EMAIL, "forget"));
        SetPasswordActivity password = AppHost.followTo(SetPasswordActivity.class);
        assertEquals("New password", text(password, R.id.tv_title));
        type(password, R.id.et_input_password, "fresh2025");
        click(password, R.id.bt_set_password);
        awaitToast("Password changed");
        // Both the forget and password screens finishing means the user is back on the login page.
        assertTrue(forget.isFinishing() && password.isFinishing());

        type(login, R.id.et_input_password, "ride2024");
        click(login, R.id.bt_login_in);
        awaitToast("Wrong e-mail or password");
        type(login, R.id.et_input_password, "fresh2025");
        click(login, R.id.bt_login_in);
        awaitToken();
        assertEquals(server.userByEmail(EMAIL).id, PreferencesUtil.getUserId(AppHost.app()));
        // The new password must never show up in the server's access log text.
        assertFalse(server.accessLog().toString().contains("fresh2025"));
    }

    @Test
    public void anUnknownEmailGetsNoCode() {
        // No user is created, so this e-mail is unknown to the server.
        ForgetPasswordActivity forget = AppHost.launch(ForgetPasswordActivity.class);
        type(forget, R.id.et_input, "nobody@example.org");
        click(forget, R.id.bt_send);
        final ValidationActivity validation = AppHost.followTo(ValidationActivity.class);
        awaitToast("This e-mail is not registered");
        // After the refusal the validation screen closes itself, and the server records no code.
        assertTrue(validation.isFinishing());
        assertNull(server.lastCode("nobody@example.org", "forget"));
    }

    /** Opens the forgot-e-mail page from the login page and scans text; returns the page when it stays. */
    private ForgetEmailActivity scan(LoginActivity login, String text) {
        click(login, R.id.tv_forget_email);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        AppHost.nextStarted();
        // Launches the forgot-e-mail page from the captured intent, taking the place of the start
        // that was just taken off AppHost's queue.
        final ForgetEmailActivity forget = AppHost.launch(ForgetEmailActivity.class, started.intent);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        click(forget, R.id.bt_scan_QR_code);
        AppHost.nextStarted();
        // Types the serial into the capture screen, presses its button and returns the result to
        // the forgot-e-mail page.
        Steps.answer(forget, CaptureActivity.class, text);
        // The page either finishes, when an e-mail was found, or shows a dialog, when none was;
        // callers check which one happened.
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return forget.isFinishing() || dialog() != null;
            }
        });
        // Relays the page's result code and intent to the login page by hand.
        shadowOf(login).receiveResult(started.intent, shadowOf(forget).getResultCode(),
                shadowOf(forget).getResultIntent());
        AppHost.idle();
        return forget;
    }

    @Test
    public void theBikesQrCodeOffersItsOwnersEmail() {
        // A second phone's steps: create the owner, get a token, and bind SN0002 to that owner.
        String owner = server.issueToken(server.createUser("owner@example.org", "ride2024").id);
        Steps.call(server, "bicycle/bind", owner, "{\"serialNumber\":\"SN0002\"}");
        LoginActivity login = AppHost.launch(LoginActivity.class);
        // Finishing means an owner was found; the pick list then shows on the login page.
        assertTrue(scan(login, "SN0002").isFinishing());
        Dialog list = dialog();
        assertEquals("Select an e-mail", text(list, R.id.list_dialog_title));
        assertEquals("OK", text(list, R.id.bt_dialog));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_dialog);
        // The dialog's list is measured and laid out to 1000 by 1000 by hand, so its rows exist as
        // children.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(1, rows.getChildCount());
        // Choosing the only row and pressing OK puts the owner's e-mail into the login field.
        rows.getChildAt(0).performClick();
        click(list, R.id.bt_dialog);
        assertEquals("owner@example.org", text(login, R.id.et_input_email));
    }

    @Test
    public void aBikeWithoutOwnerShowsTheNoEmailDialog() {
        LoginActivity login = AppHost.launch(LoginActivity.class);
        // SN0003 was never bound, so it has no owner.
        ForgetEmailActivity forget = scan(login, "SN0003");
        assertFalse(forget.isFinishing());
        assertEquals("No e-mail is linked to this bike", Steps.toast());
        assertEquals("No e-mail information available", text(dialog(), R.id.tv_dialog_title));
        assertEquals("OK", text(dialog(), R.id.bt_ok));
        // The login e-mail field stays empty.
        assertEquals("", text(login, R.id.et_input_email));
    }
}
