/*
 * Tests PairingBluetoothActivity for the meter and the tail light of SN0001, which the owner binds
 * in setUp. A pairing page is reached in one of two ways: by tapping a device icon on the status
 * screen with open, or by launching it directly with a BluetoothBean that holds only a meter id,
 * with pairingFor. Simulated devices must return true from advertise before a page can find them.
 * The page's progress is read from currentState and tv_pairing_state. On success the page waits
 * before finishing; with no device in range it fails after 20 s. The serial number saved in
 * preferences records which bike the paired meter belongs to.
 */
package galvalio.app.android.flow.linking;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import galvalio.app.android.AppHost;
import galvalio.app.android.Bluetooth.BackLEDManager;
import galvalio.app.android.Bluetooth.MeterManager;
import galvalio.app.android.R;
import galvalio.app.android.entity.BluetoothBean;
import galvalio.app.android.utils.PreferencesUtil;
import stubdevice.MeterStandIn;
import stubdevice.TailLightStandIn;
import stubserver.StubServer;

import static galvalio.app.android.flow.linking.Linking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L4, L5 (and L3's cancel): pairing the meter and the tail light from the link status screen. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private StubServer server;
    private String token;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        PreferencesUtil.saveLanguage(AppHost.app(), "en");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        token = Linking.login(server, "owner@example.org");
        Linking.post(server, token, "/app/bicycle/bind", "{\"serialNumber\":\"SN0001\"}");
    }

    @Test
    public void theMeterPairsAndItsBikeIsSaved() {
        // The controller is kept so the status screen can be paused and resumed later, which
        // refreshes the device names it shows.
        ActivityController<MainUserLinkingSuccessfulActivity> status = Linking.status("SN0001");
        PairingBluetoothActivity pairing = open(status.get(), R.id.iv_instrument_bluetooth);
        // The test never sets the meter id; it comes from what the status screen loaded for
        // SN0001.
        assertEquals("A1B2C3", bean(pairing).getBmaMeter());
        assertTrue(new MeterStandIn("A1B2C3").advertise());
        succeeds(pairing);
        // A successful meter pairing saves its bike's serial number in preferences.
        assertEquals("SN0001", PreferencesUtil.getSerialNumber(AppHost.app()));

        status.pause().resume();
        // After resuming, the status screen shows the paired meter as "Tophmi_A1B2C3".
        assertEquals("Tophmi_A1B2C3", text(status.get(), R.id.textView40));
    }

    @Test
    public void withNoMeterInRangePairingFailsAfter20sAndCanBeRetried() {
        MainUserLinkingSuccessfulActivity status = Linking.status("SN0001").get();
        // The page's clock starts when it opens; showing it runs its spinner's frames, which moves the clock.
        long tap = SystemClock.uptimeMillis();
        PairingBluetoothActivity pairing = open(status, R.id.iv_instrument_bluetooth);
        AppHost.idleFor(tap + 19000 - SystemClock.uptimeMillis());
        assertEquals(pairing.getString(R.string.text_Pairing), text(pairing, R.id.tv_pairing_state));
        // At 20.5 s after the tap the 20 s limit has passed, so the page shows failure together
        // with the check-Bluetooth dialog.
        AppHost.idleFor(tap + 20500 - SystemClock.uptimeMillis());
        assertEquals(pairing.getString(R.string.text_Pairing_Unsuccessful), text(pairing, R.id.tv_pairing_state));
        assertEquals(pairing.getString(R.string.text_Proposal_CheckUp_Bluetooth), Linking.dialogText(R.id.tv_dialog_content));
        // A failed pairing saves no serial number.
        assertEquals("", PreferencesUtil.getSerialNumber(AppHost.app()));

        // The retry button puts the page back into the pairing state at once.
        pairing.findViewById(R.id.iv_again).performClick();
        assertEquals(pairing.getString(R.string.text_Pairing), text(pairing, R.id.tv_pairing_state));
        assertTrue(new MeterStandIn("A1B2C3").advertise());
        succeeds(pairing);
    }

    @Test
    public void aMeterOfAnotherBikeOrUnknownToTheServerIsRefused() {
        // SN0001 is saved first, so D4E5F6, which is not SN0001's A1B2C3 meter, counts as the
        // meter of another bike.
        PreferencesUtil.saveSerialNumber(AppHost.app(), "SN0001");
        PairingBluetoothActivity pairing = pairingFor("D4E5F6");
        MeterStandIn other = new MeterStandIn("D4E5F6");
        assertTrue(other.advertise());
        AppHost.await(() -> pairing.getString(R.string.text_Pairing_Unsuccessful)
                .equals(text(pairing, R.id.tv_pairing_state)));
        assertEquals("SN0001", PreferencesUtil.getSerialNumber(AppHost.app()));
        // The refused meter is left unconnected, and the saved serial number stays SN0001.
        assertFalse(MeterManager.getInstance(pairing).isConnect());

        // With no serial number saved, FFFFFF is checked with the server. It is refused with the
        // After_verification toast and nothing is saved.
        PreferencesUtil.removeSerialNumber(AppHost.app());
        PairingBluetoothActivity unknown = pairingFor("FFFFFF");
        assertTrue(new MeterStandIn("FFFFFF").advertise());
        AppHost.await(() -> unknown.getString(R.string.After_verification).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unknown.getString(R.string.text_Pairing_Unsuccessful), text(unknown, R.id.tv_pairing_state));
        assertEquals("", PreferencesUtil.getSerialNumber(AppHost.app()));
    }

    @Test
    public void theTailLightRegisteredForTheBikePairs() {
        // Registers tail light 112233 under the nickname "Rear" before the status screen is
        // opened.
        Linking.post(server, token, "/app/bicycle/addBattery",
                "{\"serialNumber\":\"SN0001\",\"nickname\":\"Rear\",\"bmaBattery\":\"112233\"}");
        ActivityController<MainUserLinkingSuccessfulActivity> status = Linking.status("SN0001");
        PairingBluetoothActivity pairing = open(status.get(), R.id.iv_battery_bluetooth);
        assertEquals("112233", bean(pairing).getBmaBattery());
        TailLightStandIn light = new TailLightStandIn("112233");
        assertTrue(light.advertise());
        succeeds(pairing);
        assertTrue(BackLEDManager.getInstance(pairing).isConnect());

        status.pause().resume();
        // After a resume, textView41 shows the paired light's nickname.
        assertEquals("Rear", text(status.get(), R.id.textView41));

        // The light drops the link: it no longer shows as paired.
        light.drop();
        status.pause().resume();
        assertEquals("", text(status.get(), R.id.textView41));
    }

    @Test
    public void aRetryAfterAnEarlyFailureGetsItsOwn20s() {
        PreferencesUtil.saveSerialNumber(AppHost.app(), "SN0001");
        PairingBluetoothActivity pairing = pairingFor("D4E5F6");
        assertTrue(new MeterStandIn("D4E5F6").advertise());
        // The other bike's meter makes this first attempt fail early, well before 20 s.
        AppHost.await(() -> pairing.currentState == PairingBluetoothActivity.PAIRING_FAIL);
        AppHost.idleFor(5000);
        // The first attempt started at least 5 s before the retry, so its 20 s would run out by
        // about retry + 15 s. The check at retry + 19 s still reading "pairing" shows that the
        // retry starts its own timer.
        long retry = SystemClock.uptimeMillis();
        pairing.findViewById(R.id.iv_again).performClick();
        AppHost.idleFor(retry + 19000 - SystemClock.uptimeMillis());
        assertEquals(pairing.getString(R.string.text_Pairing), text(pairing, R.id.tv_pairing_state));
        AppHost.idleFor(retry + 20500 - SystemClock.uptimeMillis());
        assertEquals(pairing.getString(R.string.text_Pairing_Unsuccessful), text(pairing, R.id.tv_pairing_state));
    }

    @Test
    public void cancelLinkingDropsThePairedMeterAndTheSavedBike() {
        ActivityController<MainUserLinkingSuccessfulActivity> status = Linking.status("SN0001");
        PairingBluetoothActivity pairing = open(status.get(), R.id.iv_instrument_bluetooth);
        assertTrue(new MeterStandIn("A1B2C3").advertise());
        succeeds(pairing);
        status.pause().resume();

        status.get().findViewById(R.id.tv_cancel_linking).performClick();
        // Cancelling needs the confirm dialog's OK.
        Linking.click(Linking.dialog(), R.id.bt_ok);
        // Cancelling clears the saved serial number, blanks the meter's name on screen and
        // disconnects the meter.
        assertEquals("", PreferencesUtil.getSerialNumber(AppHost.app()));
        assertEquals("", text(status.get(), R.id.textView40));
        assertFalse(MeterManager.getInstance(pairing).isConnect());

        // The meter can be paired again at once.
        open(status.get(), R.id.iv_instrument_bluetooth);
    }

    /** Taps a device icon of the link status screen and opens the pairing page it starts. */
    private static PairingBluetoothActivity open(MainUserLinkingSuccessfulActivity status, int icon) {
        status.findViewById(icon).performClick();
        PairingBluetoothActivity pairing = AppHost.followTo(PairingBluetoothActivity.class);
        // Every pairing page opened this way starts in the pairing state.
        assertEquals(pairing.getString(R.string.text_Pairing), text(pairing, R.id.tv_pairing_state));
        return pairing;
    }

    private static PairingBluetoothActivity pairingFor(String meterId) {
        // The bean carries only a meter id and no serial number; the page is launched directly,
        // without a status screen.
        BluetoothBean bean = new BluetoothBean();
        bean.setBmaMeter(meterId);
        return AppHost.launch(PairingBluetoothActivity.class,
                new Intent(AppHost.app(), PairingBluetoothActivity.class).putExtra("data", bean));
    }

    private static BluetoothBean bean(PairingBluetoothActivity pairing) {
        return (BluetoothBean) pairing.getIntent().getSerializableExtra("data");
    }

    /** The success page shows, then closes after 1.5 s. */
    private static void succeeds(PairingBluetoothActivity pairing) {
        // The page must still be open 100 ms after it reaches the success state, and must be
        // finishing once 1400 ms more have passed.
        AppHost.await(() -> pairing.currentState == PairingBluetoothActivity.PAIRING_SUCCESSFUL);
        AppHost.idleFor(100);
        assertEquals(pairing.getString(R.string.text_Pairing_successful), text(pairing, R.id.tv_pairing_state));
        assertFalse(pairing.isFinishing());
        AppHost.idleFor(1400);
        assertTrue(pairing.isFinishing());
    }
}
