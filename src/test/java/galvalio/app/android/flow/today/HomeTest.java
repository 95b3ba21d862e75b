/*
 * Drives HomeActivity through its bottom bar under Robolectric, checking which fragment is visible
 * in fl_frame after each tap and which intent each button starts. setUp signs a rider in before
 * each test so the activity finds a stored token. shown() picks out the visible tab fragment, and
 * AppHost.nextStarted() hands back each started intent in turn.
 */
package galvalio.app.android.flow.today;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.console.ConsoleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1: the tabs switch fragments, Navigate opens the maps app or its store page, Go opens the console. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // A fresh StubServer per test plus a saved token and id, so no state leaks between tests.
        Rides.signIn(AppHost.fresh(), "rider@example.org");
    }

    /**
     * Hidden tab fragments stay attached, so the visible fragment is told apart by isHidden(). The
     * assertion fails if two are visible at once, and null comes back if none is.
     */
    private static Fragment shown(HomeActivity home) {
        Fragment out = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_frame && !f.isHidden()) {
                assertTrue("one tab shown", out == null);
                out = f;
            }
        }
        return out;
    }

    @Test
    public void tabsSwitchAndButtonsOpenTheirScreens() {
        HomeActivity home = AppHost.launch(HomeActivity.class);
        AppHost.settle();
        assertTrue(shown(home) instanceof TodayFragment);
        // The radio of the current tab is disabled, so tapping it again does nothing.
        assertFalse(home.findViewById(R.id.rd_today).isEnabled());

        home.findViewById(R.id.rd_health).performClick();
        AppHost.idle();
        assertTrue(shown(home) instanceof HealthFragment);
        // Switching tabs disables the new tab's own control and re-enables rd_today.
        assertFalse(home.findViewById(R.id.tv_health).isEnabled());
        assertTrue(home.findViewById(R.id.rd_today).isEnabled());

        home.findViewById(R.id.rd_my).performClick();
        AppHost.idle();
        assertTrue(shown(home) instanceof MyFragment);
        home.findViewById(R.id.rd_today).performClick();
        AppHost.idle();
        assertTrue(shown(home) instanceof TodayFragment);

        // No maps app: its store page.
        home.findViewById(R.id.rd_navigate).performClick();
        // Robolectric's package manager resolves nothing for maps at this point, so Navigate falls
        // back to the market URI for the maps package.
        Intent store = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.google.android.apps.maps", store.getDataString());
        // Navigate only starts an intent and does not change the visible tab.
        assertTrue(shown(home) instanceof TodayFragment);

        // Maps installed: the app itself.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registering the activity with a MAIN/LAUNCHER filter makes the package manager report
        // the maps app as installed, so the second Navigate tap targets its component instead of
        // the store.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(maps, launcher);
        home.findViewById(R.id.rd_navigate).performClick();
        assertEquals(maps, AppHost.nextStarted().getComponent());

        home.findViewById(R.id.iv_Go).performClick();
        // Go starts ConsoleActivity by class name.
        assertEquals(ConsoleActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
