/*
 * Robolectric tests for ending a session, either by logging out in the account center or when the
 * server refuses the stored token. A user is logged in by writing the token straight into
 * preferences. Each test waits until the token is empty, then checks that the app restarted at the
 * splash screen in a cleared task and went on to console and landing. The second test also checks
 * that a second refusal inside the ten-second window starts no restart, by moving a static
 * timestamp back.
 */
package galvalio.app.android.flow.account;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.personal.AccountCenterActivity;
import galvalio.app.android.flow.splash.LandingActivity;
import galvalio.app.android.flow.splash.SplashActivity;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static galvalio.app.android.flow.account.Steps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S9: the session ends from the account center, or when the server refuses the token. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private static final String EMAIL = "rider@example.org";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        // Saved before every test, as the restart path expects it.
        PreferencesUtil.saveAppearOffWelcome(AppHost.app());
    }

    @After
    public void tearDown() {
        AppHost.endScreens();
    }

    /**
     * Runs the looper until the stored token is empty.
     */
    private static void awaitLoggedOut() {
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferencesUtil.getUserToken(AppHost.app()).isEmpty();
            }
        });
    }

    /** The splash screen among the screens started since the last look, or null. */
    private static Intent splashStarted() {
        // Drains started intents until one targets the splash screen; the others are thrown away,
        // and null means none was found.
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            if (i.getComponent() != null && SplashActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The app restarted at the splash screen in a cleared task, and goes on to the landing page. */
    private static void assertRestarted() {
        Intent restart = splashStarted();
        // The restart must clear the task, so no earlier screen stays behind it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        AppHost.launch(SplashActivity.class, restart);
        // Runs 1.5 s of the looper, after which the splash screen is expected to move on to the
        // console.
        AppHost.idleFor(1500);
        AppHost.followTo(ConsoleActivity.class);
        AppHost.followTo(LandingActivity.class);
    }

    @Test
    public void loggingOutInTheAccountCenterEndsTheSession() {
        // Logs in through preferences only, with no login screen.
        String token = Steps.loggedIn(server, EMAIL, "ride2024");
        AccountCenterActivity center = AppHost.launch(AccountCenterActivity.class);
        assertEquals(EMAIL, Steps.text(center, R.id.et_change_Email));
        click(center, R.id.tv_log_out);
        awaitLoggedOut();
        // The server no longer accepts the token.
        assertNull(server.userIdOfToken(token));
        assertTrue(PreferencesUtil.getUserId(AppHost.app()).isEmpty());
        assertTrue(center.isFinishing());
        assertRestarted();
    }

    @Test
    public void refusedTokensLogOutOncePerTenSeconds() {
        String token = Steps.loggedIn(server, EMAIL, "ride2024");
        // Logs out on the server as another phone would, so the app's saved token is refused at
        // its next request.
        Steps.call(server, "account/logout", token, "{}");
        ConsoleActivity console = AppHost.launch(ConsoleActivity.class);
        awaitLoggedOut();
        assertTrue(console.isFinishing());
        assertRestarted();

        // A second refusal comes right after the first restart.
        final AccountCenterActivity center = AppHost.launch(AccountCenterActivity.class);
        click(center, R.id.tv_log_out);
        Steps.awaitReplies();
        // Inside the window there is no restart, and the center stays open.
        assertNull(splashStarted());
        assertFalse(center.isFinishing());

        // Moves the last logout time back 10000 ms, so the next refusal falls outside the window.
        AppHost.setStatic("galvalio.app.android.flow.UiFlowController", "logoutTime",
                System.currentTimeMillis() - 10000);
        click(center, R.id.tv_log_out);
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return center.isFinishing();
            }
        });
        assertRestarted();
    }
}
