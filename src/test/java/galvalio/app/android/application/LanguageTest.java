/*
 * Checks the app's language from the splash screen to a failed log-in, where the log-in button's
 * label and the server's wrong-password toast show the current language. A pick in the language
 * screen finishes it and restarts from the splash screen. While UiFlowController.isRunning is set,
 * a pick is refused with a toast. A phone set to zh-rTW starts in Chinese without any pick.
 */
package galvalio.app.android.application;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.account.LoginActivity;
import galvalio.app.android.flow.account.Steps;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.personal.LanguageActivity;
import galvalio.app.android.flow.splash.LandingActivity;
import galvalio.app.android.flow.splash.SplashActivity;
import galvalio.app.android.utils.PreferencesUtil;

import static galvalio.app.android.flow.account.Steps.awaitToast;
import static galvalio.app.android.flow.account.Steps.click;
import static galvalio.app.android.flow.account.Steps.text;
import static galvalio.app.android.flow.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S12: the language follows the phone until the user picks one; texts and the server's messages follow it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Before
    public void setUp() {
        // The rider exists with password ride2024, so the ride2025 typed in startAndFailLogin
        // fails on the password and not on the e-mail.
        AppHost.fresh().createUser("rider@example.org", "ride2024");
        PreferencesUtil.saveAppearOffWelcome(AppHost.app());
    }

    @After
    public void tearDown() {
        AppHost.endScreens();
    }

    /** From the splash screen to the landing page; then a failed log-in shows the server's message. */
    private static void startAndFailLogin(String logIn, String wrong) {
        // Follows the screens the app starts as the phone would: splash, then after 1.5 s the
        // console, then the landing page, whose log-in label shows the current language.
        AppHost.launch(SplashActivity.class);
        AppHost.idleFor(1500);
        AppHost.followTo(ConsoleActivity.class);
        LandingActivity landing = AppHost.followTo(LandingActivity.class);
        assertEquals(logIn, text(landing, R.id.bt_login_in));
        click(landing, R.id.bt_login_in);
        LoginActivity login = AppHost.followTo(LoginActivity.class);
        type(login, R.id.et_input_email, "rider@example.org");
        type(login, R.id.et_input_password, "ride2025");
        click(login, R.id.bt_login_in);
        // The server's message is expected in the same language as the label checked above.
        awaitToast(wrong);
    }

    /**
     * Opens a fresh language screen and clicks one of its rows by view id.
     */
    private static LanguageActivity pick(int row) {
        LanguageActivity language = AppHost.launch(LanguageActivity.class);
        click(language, row);
        return language;
    }

    @Test
    public void switchingLanguageRestartsWithItsTextsAndMessages() {
        startAndFailLogin("Log in", "Wrong e-mail or password");
        LanguageActivity language = pick(R.id.languange_Traditional_Chinese);
        // An accepted pick finishes the language screen and starts the splash screen, which the
        // next startAndFailLogin walks again.
        assertTrue(language.isFinishing());
        Intent restart = AppHost.nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        startAndFailLogin("登入", "電子郵件或密碼錯誤");

        language = pick(R.id.languange_English);
        // The English row's mark shows at once, before the restart is followed.
        assertEquals(View.VISIBLE, language.findViewById(R.id.iv_English).getVisibility());
        startAndFailLogin("Log in", "Wrong e-mail or password");
    }

    @Test
    public void theLanguageCannotChangeDuringARide() {
        // fresh() resets this static to false before each test, so only this test runs as during a
        // ride.
        UiFlowController.isRunning = true;
        LanguageActivity language = pick(R.id.languange_Traditional_Chinese);
        assertEquals("You cannot switch languages while using a bicycle", Steps.toast());
        assertFalse(language.isFinishing());
        assertNull(AppHost.nextStarted());
        // The stored language stays "en", so the refused pick changed nothing.
        assertEquals("en", PreferencesUtil.getLanguage(AppHost.app()));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void aChinesePhoneStartsInChinese() {
        // No pick is made here; the Chinese texts come only from the phone's locale set by the
        // qualifier.
        startAndFailLogin("登入", "電子郵件或密碼錯誤");
    }
}
