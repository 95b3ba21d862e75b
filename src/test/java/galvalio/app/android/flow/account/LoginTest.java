/*
 * Robolectric flow tests for e-mail login, Facebook and Google sign-in, and the help dialog, run
 * against the stub server from AppHost.fresh. Each test types and clicks through real activities
 * with the Steps helpers, then waits on the saved token or a toast before checking what
 * PreferencesUtil stored against the server's own records. Sign-in providers are steered by system
 * properties, which tearDown clears. The help test reads the intents the dialog's icons start and
 * does not run those screens.
 */
package galvalio.app.android.flow.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;

import com.google.android.gms.auth.api.signin.SignInStubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.linking.FeedBackActivity;
import galvalio.app.android.flow.splash.LandingActivity;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static galvalio.app.android.flow.account.Steps.awaitToast;
import static galvalio.app.android.flow.account.Steps.awaitToken;
import static galvalio.app.android.flow.account.Steps.click;
import static galvalio.app.android.flow.account.Steps.dialog;
import static galvalio.app.android.flow.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S4 log in by e-mail, S5 Facebook and Google sign-in, S8 the help dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String EMAIL = "rider@example.org";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        // Every test starts with this one e-mail account.
        server.createUser(EMAIL, "ride2024");
    }

    @After
    public void tearDown() {
        AppHost.endScreens();
        // The sign-in properties are cleared, so a value set in one test cannot reach the next.
        System.clearProperty("stub.facebook.userId");
        System.clearProperty("stub.facebook.token");
        System.clearProperty("stub.google.id");
        System.clearProperty("stub.google.serverAuthCode");
    }

    @Test
    public void loggingInSavesTheSessionAndReturnsToTheConsole() {
        PreferencesUtil.saveAppearOffWelcome(AppHost.app());
        // The console is launched after this preference is saved, and the test expects it to go on
        // to the landing page.
        ConsoleActivity console = AppHost.launch(ConsoleActivity.class);
        LandingActivity landing = AppHost.followTo(LandingActivity.class);
        click(landing, R.id.bt_login_in);
        LoginActivity login = AppHost.followTo(LoginActivity.class);
        type(login, R.id.et_input_email, EMAIL);
        type(login, R.id.et_input_password, "ride2024");
        click(login, R.id.bt_login_in);
        awaitToken();
        assertEquals("Login successful", Steps.toast());
        String userId = server.userByEmail(EMAIL).id;
        // The stored token must map to the same user on the server.
        assertEquals(userId, server.userIdOfToken(PreferencesUtil.getUserToken(AppHost.app())));
        assertEquals(userId, PreferencesUtil.getUserId(AppHost.app()));
        assertEquals(EMAIL, PreferencesUtil.getUserEmail(AppHost.app()));
        // Login and landing both finish while the console stays, so the user is back on the
        // console.
        assertTrue(login.isFinishing() && landing.isFinishing());
        assertFalse(console.isFinishing());
    }

    @Test
    public void thePasswordGoesInTheBodyNotInTheAddress() {
        LoginActivity login = AppHost.launch(LoginActivity.class);
        type(login, R.id.et_input_email, EMAIL);
        type(login, R.id.et_input_password, "ride2024");
        click(login, R.id.bt_login_in);
        awaitToken();
        // Lets any trailing request reach the log before it is searched.
        AppHost.settle();
        // On failure the assertion message shows the whole log.
        assertFalse(server.accessLog().toString(), server.accessLog().toString().contains("ride2024"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndSavesNothing() {
        LoginActivity login = AppHost.launch(LoginActivity.class);
        // This e-mail has no dot after the domain, so the field shows an error.
        type(login, R.id.et_input_email, "rider@example");
        type(login, R.id.et_input_password, "ride2024");
        click(login, R.id.bt_login_in);
        assertEquals("Invalid e-mail",
                ((TextInputLayout) login.findViewById(R.id.til_email)).getError().toString());
        type(login, R.id.et_input_email, EMAIL);
        // The e-mail is right but the password is not.
        type(login, R.id.et_input_password, "ride2025");
        click(login, R.id.bt_login_in);
        awaitToast("Wrong e-mail or password");
        // A refused login leaves both token and user id empty.
        assertTrue(PreferencesUtil.getUserToken(AppHost.app()).isEmpty());
        assertTrue(PreferencesUtil.getUserId(AppHost.app()).isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookAndGoogleSignInReachTheSameAccountEachTime() {
        // Fixed provider ids, so both rounds sign in as the same outside identities.
        System.setProperty("stub.facebook.userId", "fb-1001");
        System.setProperty("stub.facebook.token", "fb-token");
        System.setProperty("stub.google.id", "g-2002");
        System.setProperty("stub.google.serverAuthCode", "g-code");
        String facebookUser = null;
        String googleUser = null;
        // Two rounds; the second must reach the same accounts as the first.
        for (int round = 0; round < 2; round++) {
            // Logging out first empties the token, so awaitToken waits for the new sign-in.
            PreferencesUtil.logout(AppHost.app());
            LoginActivity login = AppHost.launch(LoginActivity.class);
            click(login, R.id.iv_facebook);
            awaitToken();
            assertTrue(login.isFinishing());
            String id = PreferencesUtil.getUserId(AppHost.app());
            assertEquals(id, server.userIdOfToken(PreferencesUtil.getUserToken(AppHost.app())));
            assertEquals("fb-1001", server.user(id).facebookId);
            // The first round records the id, and the second must match it.
            assertTrue(facebookUser == null || facebookUser.equals(id));
            facebookUser = id;

            PreferencesUtil.logout(AppHost.app());
            // Google sign-in is started from the register screen.
            RegisterActivity register = AppHost.launch(RegisterActivity.class);
            click(register, R.id.iv_google);
            // With no text, answer only relays the sign-in screen's result.
            Steps.answer(register, SignInStubActivity.class, null);
            awaitToken();
            id = PreferencesUtil.getUserId(AppHost.app());
            assertEquals("g-2002", server.user(id).googleId);
            assertTrue(googleUser == null || googleUser.equals(id));
            googleUser = id;
            AppHost.reapFinished();
        }
        // Facebook and Google make separate accounts.
        assertNotEquals(facebookUser, googleUser);
        // Three users: the e-mail account from setUp, plus one Facebook and one Google account;
        // the second round adds none.
        assertEquals(3, server.users().size());
    }

    @Test
    public void theHelpDialogOpensFeedbackOrTheFacebookPage() {
        LoginActivity login = AppHost.launch(LoginActivity.class);
        click(login, R.id.tv_help);
        Dialog help = dialog();
        click(help, R.id.iv_mail);
        Intent mail = AppHost.nextStarted();
        assertEquals(FeedBackActivity.class.getName(), mail.getComponent().getClassName());
        // From the login help, feedback opens with state 0.
        assertEquals(0, mail.getIntExtra("state", -1));
        click(help, R.id.iv_facebook);
        Intent page = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/galvalio"), page.getData());
        click(help, R.id.iv_close);
        // dialog returns null once no dialog is showing.
        assertNull(dialog());

        // The validation screen is launched straight with an e-mail and type 0, to reach its own
        // help dialog.
        ValidationActivity validation = AppHost.launch(ValidationActivity.class,
                new Intent(AppHost.app(), ValidationActivity.class).putExtra("email", EMAIL).putExtra("type", 0));
        click(validation, R.id.validation_Did_not_receive);
        click(dialog(), R.id.iv_mail);
        mail = AppHost.nextStarted();
        assertNotNull(mail);
        // From the validation screen's help, feedback opens with state 2.
        assertEquals(2, mail.getIntExtra("state", -1));
    }
}
