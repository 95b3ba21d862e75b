/*
 * Robolectric flow test of signing up by e-mail, from the landing page through the code, password,
 * sex and profile screens to linking, against the stub server from AppHost.fresh. codeSentTo walks
 * the first three screens and waits for the code toast, so each test begins on the validation
 * screen. After each step the test checks both what the app saved and what the server's user
 * record holds. A second test feeds a bad e-mail, a wrong code and a weak password, and shows that
 * none of them creates an account.
 */
package galvalio.app.android.flow.account;

import android.support.design.widget.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.flow.personal.PersonalDataActivity;
import galvalio.app.android.flow.splash.LandingActivity;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.Model;
import stubserver.StubServer;

import static galvalio.app.android.flow.account.Steps.awaitToast;
import static galvalio.app.android.flow.account.Steps.awaitToken;
import static galvalio.app.android.flow.account.Steps.click;
import static galvalio.app.android.flow.account.Steps.enterCode;
import static galvalio.app.android.flow.account.Steps.toast;
import static galvalio.app.android.flow.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S3: registering by e-mail, from the e-mail through the code, password, sex and profile to linking. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String EMAIL = "new.rider@example.org";
    private StubServer server;
    /**
     * Kept so the test can check later that the landing page finished.
     */
    private LandingActivity landing;

    @Before
    public void setUp() {
        server = AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.endScreens();
    }

    /**
     * Walks landing, register and validation, waits for the code toast, and checks that the screen
     * shows the e-mail.
     */
    private ValidationActivity codeSentTo(String email) {
        PreferencesUtil.saveAppearOffWelcome(AppHost.app());
        landing = AppHost.launch(LandingActivity.class);
        click(landing, R.id.bt_sign_up);
        RegisterActivity register = AppHost.followTo(RegisterActivity.class);
        type(register, R.id.et_input, email);
        click(register, R.id.bt_next);
        ValidationActivity validation = AppHost.followTo(ValidationActivity.class);
        awaitToast("Verification code sent");
        assertEquals(email, Steps.text(validation, R.id.tv_register_email));
        return validation;
    }

    @Test
    public void aNewEmailBecomesAnAccountAndEndsOnLinking() {
        ValidationActivity validation = codeSentTo(EMAIL);
        // The code is read from the server's record under the "register" purpose.
        enterCode(validation, server.lastCode(EMAIL, "register"));
        SetPasswordActivity password = AppHost.followTo(SetPasswordActivity.class);
        assertTrue(validation.isFinishing());
        assertEquals("Set your password", Steps.text(password, R.id.tv_title));
        type(password, R.id.et_input_password, "ride2024");
        click(password, R.id.bt_set_password);
        awaitToken();
        assertEquals("Registration successful", toast());
        Model.User user = server.userByEmail(EMAIL);
        // The stub keeps the password as it was typed.
        assertEquals("ride2024", user.password);
        assertEquals(user.id, server.userIdOfToken(PreferencesUtil.getUserToken(AppHost.app())));
        assertEquals(user.id, PreferencesUtil.getUserId(AppHost.app()));
        // The push token is sent in a later request, so every reply must be handled before it is
        // checked.
        Steps.awaitReplies();
        assertTrue(user.pushToken != null && !user.pushToken.isEmpty());

        // Runs a second of the looper before the sex screen is expected.
        AppHost.idleFor(1000);
        SetSexActivity sex = AppHost.followTo(SetSexActivity.class);
        assertTrue(password.isFinishing() && landing.isFinishing());
        click(sex, R.id.bt_female);
        click(sex, R.id.bt_done);
        PersonalDataActivity data = AppHost.followTo(PersonalDataActivity.class);
        // The sex is on the server as soon as done is pressed.
        assertEquals("female", user.sex);
        type(data, R.id.et_name, "Mei");
        type(data, R.id.et_Brithday, "1990-05-04");
        type(data, R.id.et_height, "165");
        type(data, R.id.et_weight, "55");
        click(data, R.id.bt_done);
        // Waits until the profile save has reached the server.
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Mei".equals(server.userByEmail(EMAIL).name);
            }
        });
        Steps.awaitReplies();
        // Runs 1.5 s of the looper before the linking screen is expected.
        AppHost.idleFor(1500);
        AppHost.followTo(ChooseLinkingModeActivity.class);
        assertTrue(data.isFinishing() && sex.isFinishing());
        assertEquals("1990-05-04", user.birthday);
        // Height and weight are stored as numbers, compared within 0.01.
        assertEquals(165.0, user.height, 0.01);
        assertEquals(55.0, user.weight, 0.01);
    }

    @Test
    public void badEmailWrongCodeAndWeakPasswordAreRefused() {
        RegisterActivity register = AppHost.launch(RegisterActivity.class);
        // No dot after the domain, so the e-mail is refused on the field and no screen starts.
        type(register, R.id.et_input, "rider@example");
        click(register, R.id.bt_next);
        assertEquals("Invalid input",
                ((TextInputLayout) register.findViewById(R.id.textInputLayoutName))
                        .getError().toString());
        assertNull(AppHost.nextStarted());

        ValidationActivity validation = codeSentTo(EMAIL);
        String code = server.lastCode(EMAIL, "register");
        // The code plus one, wrapped to four digits, is always wrong: "0420" becomes "0421", and
        // "9999" becomes 10000 % 10000, which is "0000".
        enterCode(validation, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        awaitToast("Wrong verification code");
        assertFalse(validation.isFinishing());
        // A wrong code keeps the user on the validation screen.
        assertNull(AppHost.nextStarted());

        enterCode(validation, code);
        SetPasswordActivity password = AppHost.followTo(SetPasswordActivity.class);
        // Eight letters with no digit break the letters-and-numbers rule.
        type(password, R.id.et_input_password, "abcdefgh");
        click(password, R.id.bt_set_password);
        assertEquals("Password must be 6-16 characters and mix letters and numbers",
                ((TextInputLayout) password.findViewById(R.id.til_password))
                        .getError().toString());
        Steps.awaitReplies();
        // After every reply has come in, no account exists and no token is saved.
        assertNull(server.userByEmail(EMAIL));
        assertTrue(PreferencesUtil.getUserToken(AppHost.app()).isEmpty());
    }
}
