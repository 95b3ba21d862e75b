/*
 * Tests for the start flow, which goes from SplashActivity through ConsoleActivity: with no stored
 * token the console goes on to the landing page, and with a token it stays. AppHost launches
 * pages, advances the main looper and follows each started intent to the next activity, and every
 * test starts from a fresh server. Two further tests cover a push extra that goes on to
 * HomeActivity and the landing page's one-time welcome.
 */
package galvalio.app.android.flow.splash;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galvalio.app.android.AppHost;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.today.HomeActivity;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S1 and S2: the launcher leads through the console to the landing page, or keeps the console. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.fresh();
    }

    @Test
    public void withoutTokenTheConsoleOpensTheLandingPage() {
        AppHost.launch(SplashActivity.class);
        // The 1500 ms idle lets the splash screen's delayed start of the console run.
        AppHost.idleFor(1500);
        AppHost.followTo(ConsoleActivity.class);
        assertTrue(AppHost.followTo(LandingActivity.class) != null);
    }

    @Test
    public void withTokenTheConsoleStays() {
        // A new user is given a real server token, so the console starts as signed in.
        String token = server.issueToken(server.createUser("rider@example.org", "abc123").id);
        PreferencesUtil.saveUserToken(AppHost.app(), token);
        AppHost.launch(SplashActivity.class);
        AppHost.idleFor(1500);
        ConsoleActivity console = AppHost.followTo(ConsoleActivity.class);
        AppHost.settle();
        Intent next = AppHost.nextStarted();
        // Either nothing was started or the next activity is not the landing page.
        assertTrue(next == null || !LandingActivity.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(console.isFinishing());
    }

    @Test
    public void aBikeAuthPushOpensHomeOnce() {
        String token = server.issueToken(server.createUser("owner@example.org", "abc123").id);
        PreferencesUtil.saveUserToken(AppHost.app(), token);
        Intent push = new Intent(AppHost.app(), SplashActivity.class)
                .putExtra("ext", "{\"ext\":{\"bikeAuth\":{}}}");
        AppHost.launch(SplashActivity.class, push);
        AppHost.idleFor(1500);
        AppHost.followTo(ConsoleActivity.class);
        AppHost.followTo(HomeActivity.class);
        // The static flag must be cleared once home has opened, so the push is acted on only once.
        assertFalse(SplashActivity.isBikeNotif);
    }

    @Test
    public void landingShowsTheWelcomeOnlyOnFirstRun() {
        AppHost.launch(LandingActivity.class);
        WelcomeActivity welcome = AppHost.followTo(WelcomeActivity.class);
        welcome.findViewById(galvalio.app.android.R.id.tv_skip).performClick();
        // Skip closes the welcome page.
        assertTrue(welcome.isFinishing());
        AppHost.launch(LandingActivity.class);
        // A second landing launch starts nothing, so the welcome shows only on the first run.
        assertNull(AppHost.nextStarted());
    }
}
