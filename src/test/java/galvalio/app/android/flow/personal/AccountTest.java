/*
 * Robolectric tests for the account center, change-e-mail and change-password screens, run against
 * a stub server. setUp makes a fresh server and a signed-in rider account: Personal.signIn stores
 * the rider's id, token, e-mail and password "abc123" in preferences, just as a login would. Each
 * test drives the screens with clicks and typed text, then checks the visible text and toasts, and
 * also the server's user record, so it proves that both the UI and the backend changed. tearDown
 * closes the screens and clears the two system properties that the social-login steps set.
 */
package galvalio.app.android.flow.personal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.SignInStubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.account.LoginActivity;
import galvalio.app.android.flow.account.Steps;
import galvalio.app.android.flow.account.ValidationActivity;
import galvalio.app.android.flow.splash.SplashActivity;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static galvalio.app.android.flow.personal.Personal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1 account center, P2 change e-mail, P3 change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Fresh per test from AppHost.fresh(); user records are read from it for server-side
     * assertions.
     */
    private StubServer server;
    /**
     * Server id of the rider; it stays valid after an e-mail change, which lets the change-e-mail
     * test prove the same account was renamed.
     */
    private String userId;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        Personal.signIn(server, "rider@example.org", "abc123");
        userId = server.userByEmail("rider@example.org").id;
    }

    @After
    public void tearDown() {
        AppHost.endScreens();
        // System properties are JVM-wide and outlive a test, so a linked Facebook or Google id
        // from one test would otherwise reach the next.
        System.clearProperty("stub.facebook.userId");
        System.clearProperty("stub.google.id");
    }

    /**
     * Linking and unlinking finish asynchronously, so the helper waits until the checkbox reaches
     * the expected state; asserting straight after the click would race the request.
     */
    private static void tapAndWait(final Activity a, int id, final int checkId, final boolean checked) {
        a.findViewById(id).performClick();
        AppHost.await(() -> ((CheckBox) a.findViewById(checkId)).isChecked() == checked);
    }

    @Test
    public void accountCenterLinksUnlinksAndLogsOutAfterAnEmailLogin() {
        // Logging out first makes the real login screen issue the token, instead of reusing the
        // one signIn stored.
        PreferencesUtil.logout(AppHost.app());
        LoginActivity login = AppHost.launch(LoginActivity.class);
        Steps.type(login, R.id.et_input_email, "rider@example.org");
        Steps.type(login, R.id.et_input_password, "abc123");
        Steps.click(login, R.id.bt_login_in);
        Steps.awaitToken();
        // The login screen finishes only after a successful login.
        assertTrue(login.isFinishing());
        AppHost.reapFinished();
        // Kept so the end of the test can check that logging out made the server forget this exact
        // token.
        String token = PreferencesUtil.getUserToken(AppHost.app());

        AccountCenterActivity center = AppHost.launch(AccountCenterActivity.class);
        View root = center.getWindow().getDecorView();
        assertEquals("rider@example.org", text(root, R.id.et_change_Email));
        // Before any link, the Facebook label reads the "unlink" string; after linking it reads
        // "link", as the later assertions show.
        assertEquals(center.getString(R.string.unlink), text(root, R.id.tv_fb_link));

        // The stub Facebook login hands back this id, which the assertions expect to find on the
        // server and in preferences.
        System.setProperty("stub.facebook.userId", "fb-77");
        tapAndWait(center, R.id.v_facebook, R.id.cb_facebook, true);
        assertEquals("fb-77", server.user(userId).facebookId);
        assertEquals("fb-77", PreferencesUtil.getFacebookId(center));
        assertEquals(center.getString(R.string.link), text(root, R.id.tv_fb_link));

        System.setProperty("stub.google.id", "g-88");
        center.findViewById(R.id.v_google).performClick();
        // Google sign-in starts for a result, so the test builds the stub sign-in activity from
        // that same intent and feeds its result code and data back to the center, as the system
        // would.
        Intent signIn = shadowOf(center).getNextStartedActivityForResult().intent;
        Activity google = Robolectric.buildActivity(SignInStubActivity.class, signIn).setup().get();
        shadowOf(center).receiveResult(signIn, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        // Only the Google checkbox is awaited here, because this path runs through
        // onActivityResult rather than tapAndWait's single click.
        AppHost.await(() -> ((CheckBox) center.findViewById(R.id.cb_google)).isChecked());
        assertEquals("g-88", server.user(userId).googleId);

        // A second tap on the Facebook row unlinks it, and the Google link must survive that.
        tapAndWait(center, R.id.v_facebook, R.id.cb_facebook, false);
        assertNull(server.user(userId).facebookId);
        assertEquals(center.getString(R.string.unlink), text(root, R.id.tv_fb_link));
        assertEquals("g-88", server.user(userId).googleId);

        // Logging out leads to the splash screen, drops the token on the server and empties the
        // stored token.
        center.findViewById(R.id.tv_log_out).performClick();
        AppHost.followTo(SplashActivity.class);
        assertNull(server.userIdOfToken(token));
        assertTrue(TextUtils.isEmpty(PreferencesUtil.getUserToken(center)));
    }

    @Test
    public void changeEmailWithTheMailedCodeThenTheNewOneLogsIn() {
        // The e-mail change goes through the password page first: account center, then the
        // password page's change-e-mail button, then the new-address form.
        AppHost.launch(AccountCenterActivity.class).findViewById(R.id.iv_change_email).performClick();
        AppHost.followTo(PersonalAccountPasswordActivity.class).findViewById(R.id.bt_changeEmail).performClick();
        PersonalChangEmailActivity change = AppHost.followTo(PersonalChangEmailActivity.class);
        ((EditText) change.findViewById(R.id.et_input_changeemail)).setText("new@example.org");
        change.findViewById(R.id.bt_sendverificationcode).performClick();
        ValidationActivity validation = AppHost.followTo(ValidationActivity.class);
        // Lets the send-code request finish, so the server has a code for the new address before
        // the test reads it.
        AppHost.settle();

        // The code field is the second child of the verify-code view, index 1.
        EditText code = (EditText) ((ViewGroup) validation.findViewById(R.id.verify_code_view)).getChildAt(1);
        // Types the code the server last issued to the new address for the "changeEmail" purpose.
        code.setText(server.lastCode("new@example.org", "changeEmail"));
        validation.findViewById(R.id.bt_continue).performClick();
        AppHost.settle();
        assertEquals(validation.getString(R.string.Email_Changed_Successfully), ShadowToast.getTextOfLatestToast());
        // Success closes both the validation screen and the form behind it.
        assertTrue(validation.isFinishing() && change.isFinishing());
        assertEquals("new@example.org", PreferencesUtil.getUserEmail(validation));
        // The same user id is now found under the new address, so the account was renamed rather
        // than recreated.
        assertEquals(userId, server.userByEmail("new@example.org").id);
        // The password is untouched, so the old "abc123" works with the new address.
        assertTrue(Personal.logsIn("new@example.org", "abc123"));
    }

    /**
     * Opens the password page from a freshly launched account center and returns it.
     */
    private AccountCenterChangepasswordActivity passwordPage() {
        AppHost.launch(AccountCenterActivity.class).findViewById(R.id.iv_change_password).performClick();
        return AppHost.followTo(AccountCenterChangepasswordActivity.class);
    }

    /** Types the three fields, saves, and returns the toast. */
    private static String save(Activity page, String old, String pwd, String confirm) {
        ((EditText) page.findViewById(R.id.et_Change_password)).setText(old);
        ((EditText) page.findViewById(R.id.et_New_Password)).setText(pwd);
        ((EditText) page.findViewById(R.id.et_Confirm_New_Password)).setText(confirm);
        // Each call saves once and returns the newest toast, so successive calls in one test each
        // read their own result.
        page.findViewById(R.id.bt_save).performClick();
        AppHost.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changePasswordThenTheNewOneLogsIn() {
        AccountCenterChangepasswordActivity page = passwordPage();
        // Old "abc123" matches the password signIn set, and both new fields agree, so the save
        // succeeds and the page closes.
        assertEquals(page.getString(R.string.passwordModifySuccess), save(page, "abc123", "xyz789", "xyz789"));
        assertTrue(page.isFinishing());
        assertTrue(Personal.logsIn("rider@example.org", "xyz789"));
        assertFalse(Personal.logsIn("rider@example.org", "abc123"));
    }

    @Test
    public void afterAFacebookLoginTheTypedOldPasswordChangesIt() {
        // Gives the rider's server record a Facebook id, so the Facebook login below resolves to
        // this account; the old password to type is still "abc123".
        server.user(userId).facebookId = "fb-77";
        System.setProperty("stub.facebook.userId", "fb-77");
        PreferencesUtil.logout(AppHost.app());
        Steps.click(AppHost.launch(LoginActivity.class), R.id.iv_facebook);
        Steps.awaitToken();
        AccountCenterChangepasswordActivity page = passwordPage();
        assertEquals(page.getString(R.string.passwordModifySuccess), save(page, "abc123", "xyz789", "xyz789"));
        assertTrue(Personal.logsIn("rider@example.org", "xyz789"));
    }

    @Test
    public void aWrongOldPasswordAMismatchOrAPasswordWithoutLettersAndDigitsIsRefused() {
        AccountCenterChangepasswordActivity page = passwordPage();
        // Four refusals in turn: a wrong old password, "xyz789" against "xyz780", letters only,
        // and digits only; the last two give the same mixture message.
        assertEquals(page.getString(R.string.lod_Password_Error), save(page, "wrong1", "xyz789", "xyz789"));
        assertEquals(page.getString(R.string.different_Passwords), save(page, "abc123", "xyz789", "xyz780"));
        String mixture = page.getString(R.string.password_is_a_mixture_of_English_Numbers);
        assertEquals(mixture, save(page, "abc123", "abcdefg", "abcdefg"));
        assertEquals(mixture, save(page, "abc123", "1234567", "1234567"));
        // Every save was refused, so the page stays open and the server password stays "abc123".
        assertFalse(page.isFinishing());
        assertEquals("abc123", server.user(userId).password);
    }
}
