/*
 * Sends the low-battery broadcast with the console screen open and counts the dialogs it causes.
 * Reports of 31 and 0 show none; a report in a band shows its dialog once until OK is pressed;
 * with power notices off in preferences nothing shows.
 */
package galvalio.app.android.application;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.account.Steps;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.utils.PreferencesUtil;

import static galvalio.app.android.flow.account.Steps.click;
import static galvalio.app.android.flow.account.Steps.dialog;
import static galvalio.app.android.flow.account.Steps.dialogsShown;
import static galvalio.app.android.flow.account.Steps.text;
import static org.junit.Assert.assertEquals;

/** S11: the meter's battery reports show the low-battery dialog once per band. */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryTest {

    @Before
    public void setUp() {
        // Each test runs logged in with the console up before any report is sent.
        Steps.loggedIn(AppHost.fresh(), "rider@example.org", "ride2024");
        AppHost.launch(ConsoleActivity.class);
    }

    /** The broadcast the meter manager sends on each main-page reply. */
    private static void report(int battery) {
        Intent report = new Intent(UiFlowController.LOW_BATTERY_RADIO);
        report.putExtra("battery", Integer.valueOf(battery));
        AppHost.app().sendBroadcast(report);
        // Runs the main looper so the broadcast's receiver has acted before the test asserts.
        AppHost.idle();
    }

    @Test
    public void eachBandWarnsOnceUntilAcknowledged() {
        // Neither 31, just above the first band, nor 0 shows a dialog.
        report(31);
        report(0);
        assertEquals(0, dialogsShown());

        report(30);
        Dialog equal = dialog();
        assertEquals("Battery is below ", text(equal, R.id.tv_dialog_title));
        assertEquals("Battery is below 30%, please charge in time", text(equal, R.id.tv_dialog_content));
        click(equal, R.id.bt_ok);
        // A second 30 after OK shows nothing new, so the count stays at 1.
        report(30);
        assertEquals(1, dialogsShown());

        // 25 falls in a new band and shows its own dialog with that percentage in the text.
        report(25);
        Dialog less = dialog();
        assertEquals("Battery is below 25%, please charge in time", text(less, R.id.tv_dialog_content));
        click(less, R.id.bt_ok);
        // After that dialog is acknowledged, a report of 12 shows no third dialog.
        report(12);
        assertEquals(2, dialogsShown());
    }

    @Test
    public void noWarningWithPowerNoticesOff() {
        // With this preference false, even 30 and 20 show no dialog.
        PreferencesUtil.saveNotificationPln(AppHost.app(), false);
        report(30);
        report(20);
        assertEquals(0, dialogsShown());
    }
}
