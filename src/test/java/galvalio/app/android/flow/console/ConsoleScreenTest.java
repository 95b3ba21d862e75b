/*
 * Drives the console screen through ConsoleRig. Each test builds a fresh rig, sometimes links the
 * bike and seeds a ride, opens ConsoleActivity, then taps its views and checks texts, stored
 * preferences and the screens it starts. Started activities are read from the Robolectric
 * application's queue, so started and assertNoneStarted use up intents as they check them. started
 * also skips intents without a component, such as the console's permission request, before
 * matching a class. The display-mode test rides the same A-to-B route that RideTest uses.
 */
package galvalio.app.android.flow.console;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.account.SetSexActivity;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.flow.linking.MainUserLinkingSuccessfulActivity;
import galvalio.app.android.flow.personal.PersonalBluetoothActivity;
import galvalio.app.android.flow.today.HomeActivity;
import galvalio.app.android.utils.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5 display modes and the profile, C6 the console's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleScreenTest {
    /**
     * Used both to register a Maps activity and to build the expected store link.
     */
    private static final String MAPS = "com.google.android.apps.maps";

    private ConsoleRig rig;

    @Before
    public void setUp() {
        // A new rig per test gets a new stub server from AppHost.fresh, a new account and stored
        // token.
        rig = new ConsoleRig();
    }

    @Test
    public void eachDisplayModeShowsItsValueWithTodaysBaseline() {
        rig.linked().earlierRideToday();
        // The stored mode is one more than the list row: picking row 4 later stores 5. So this 4
        // selects row 3, today's total time, which starts from the earlier ride's 30 minutes.
        PreferencesUtil.saveConsoleUtils(AppHost.app(), 4);
        rig.meter.trip = 123;
        rig.open();
        assertEquals(rig.console.getString(R.string.text_ODO) + " (" + rig.console.getString(R.string.text_hr) + ")",
                rig.text(R.id.tv_current_utils));
        // Today's baseline arrives from the server asynchronously, so the test waits until the
        // earlier ride's 30 minutes show.
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:30:00".equals(rig.text(R.id.tv_time));
            }
        });

        rig.pairMeter();
        rig.startGps();
        rig.fix(25.0330, 121.5654);
        rig.tap(R.id.iv_animation_two);
        rig.seconds(1);
        rig.fix(25.0420, 121.5654);
        rig.seconds(10);
        // One second plus ten gives 11 s of riding, added to the 30-minute baseline.
        assertEquals("00:30:11", rig.text(R.id.tv_time));
        mode(1);
        // Row 1 is this ride's distance: 0.009 degrees of latitude is about 1.00075 km, shown as
        // 1.00.
        assertEquals("1.00", rig.text(R.id.tv_time));
        mode(2);
        // Row 2 is this ride's kcal: 0.3 × 70 kg × 1.00075 km ≈ 21.016, shown as 21.02.
        assertEquals("21.02", rig.text(R.id.tv_time));
        mode(0);
        // Row 0 is the ride time alone, without today's baseline.
        assertEquals("00:00:11", rig.text(R.id.tv_time));
        mode(4);
        // Row 4 shows the meter's trip, its 123 shown as 12.3.
        assertEquals("12.3", rig.text(R.id.tv_time));
        // The default 1 applies only when nothing is stored; after row 4 the stored value is 5.
        assertEquals(5, PreferencesUtil.getConsoleUtils(AppHost.app(), 1));
    }

    @Test
    public void theProfileIsFetchedWhenMissingAndAnAccountWithoutSexIsSentToSetIt() {
        rig.linked().open();
        // The fetched profile is stored as strings, so the server's 70 and 175 come back as 70.0
        // and 175.0.
        assertEquals("70.0", PreferencesUtil.getWeight(AppHost.app()));
        assertEquals("175.0", PreferencesUtil.getHeight(AppHost.app()));
        assertEquals("1990-01-01", PreferencesUtil.getBirthday(AppHost.app()));
        assertEquals("male", PreferencesUtil.getUserSex(AppHost.app()));
        assertNoneStarted(SetSexActivity.class);

        // With the sex empty both on the server and in preferences, the relaunched console leads
        // to SetSexActivity.
        rig.user.sex = "";
        PreferencesUtil.saveUserSex(AppHost.app(), "");
        AppHost.launch(ConsoleActivity.class);
        assertNotNull(AppHost.followTo(SetSexActivity.class));
    }

    @Test
    public void helpNavigationTodayAndBluetoothOpenTheirScreens() {
        rig.linked().open();
        rig.tap(R.id.iv_help_info);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertNotNull(help.findViewById(R.id.tv_pure_elec_mode));
        help.findViewById(R.id.iv_close).performClick();
        assertFalse(help.isShowing());

        ComponentName maps = new ComponentName(MAPS, MAPS + ".MapsActivity");
        ShadowPackageManager pm = shadowOf(AppHost.app().getPackageManager());
        // A launcher activity under the Maps package makes Maps resolvable, so the navigation tap
        // opens it; without one, the other test gets the store link.
        pm.addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(maps, launcher);
        rig.tap(R.id.iv_avigation);
        assertEquals(maps, AppHost.nextStarted().getComponent());

        rig.tap(R.id.iv_today);
        started(HomeActivity.class);

        rig.tap(R.id.iv_bluetooth);
        // With a linked bike, bluetooth opens the link status page and passes the saved serial
        // number.
        Intent status = started(MainUserLinkingSuccessfulActivity.class);
        assertEquals(ConsoleRig.SN, status.getStringExtra("serialNumber"));
    }

    @Test
    public void withoutMapsOrALinkTheButtonsLeadToTheStoreAndToLinking() {
        // Only the serial number is saved locally; the bike is not linked on the server and no
        // Maps activity is registered.
        PreferencesUtil.saveSerialNumber(AppHost.app(), ConsoleRig.SN);
        rig.open();
        rig.tap(R.id.iv_avigation);
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + MAPS, store.getDataString());

        rig.tap(R.id.iv_bluetooth);
        started(PersonalBluetoothActivity.class);
        // Without a link, GO leads to choosing a linking mode instead of starting a ride.
        rig.tap(R.id.iv_animation_two);
        started(ChooseLinkingModeActivity.class);
        rig.tap(R.id.iv_frontlight);
        assertEquals(rig.console.getString(R.string.please_connect), ShadowToast.getTextOfLatestToast());
        started(PersonalBluetoothActivity.class);
    }

    /** Picks row r of the display-mode list. */
    private void mode(int r) {
        rig.tap(R.id.iv_utils);
        ConsoleRig.choose(r);
    }

    /** The next screen the app starts (the console's permission request aside), awaited; it must be of cls. */
    private static Intent started(Class<?> cls) {
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking lets a componentless intent be consumed and skipped while the wait goes
                // on. Any other intent ends the wait and is left for the class check below.
                Intent next = shadowOf(AppHost.app()).peekNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    AppHost.nextStarted();
                    return false;
                }
                return next != null;
            }
        });
        Intent next = AppHost.nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertNoneStarted(Class<?> cls) {
        Intent next;
        // Drains the whole queue, so the intents checked here are gone for any later helper.
        while ((next = AppHost.nextStarted()) != null) {
            assertFalse(next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName()));
        }
    }
}
