/*
 * Shows each kind of DialogUtils dialog over a blank TestActivity, clicks its views through
 * findViewById and performClick, and checks which clicks dismiss it. Each listener appends to
 * calls, so a test compares the order of all callbacks at its end. ShadowDialog.getLatestDialog
 * gives the dialog just shown, which is why each check follows right after the call that shows it.
 */
package galvalio.app.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.test.TestActivity;
import galvalio.app.android.utils.DialogUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dialogs of DialogUtils: their texts, which button calls which listener, and which buttons close them. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance per test method, so this list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // fresh() also sets the static button labels of DialogUtils to null, so a label set by one
        // test does not carry into the next.
        AppHost.fresh();
        activity = AppHost.launch(TestActivity.class);
        new DialogUtils(activity);
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fails with a ClassCastException when the id names a view that is not a TextView, and a
     * NullPointerException when the dialog has no such view.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Records which side was clicked; the first test shows that Cancel calls onLeftClick and OK
     * calls onRightClick.
     */
    private final DialogUtils.TwoButtonClickListener two = new DialogUtils.TwoButtonClickListener() {
        @Override
        public void onLeftClick() {
            calls.add("left");
        }

        @Override
        public void onRightClick() {
            calls.add("right");
        }
    };

    @Test
    public void twoButtonDialogsCallTheirSideAndClose() {
        DialogUtils.Dialog_Have_Title_TwoBtn(activity, "Authorization", "Ann asks", two);
        Dialog d = latest();
        // The default labels are Cancel and OK.
        assertEquals("Authorization|Ann asks|Cancel|OK", text(d, R.id.tv_dialog_title) + "|"
                + text(d, R.id.tv_dialog_content) + "|" + text(d, R.id.bt_cancel) + "|" + text(d, R.id.bt_ok));
        // Cancel records "left" and dismisses the dialog.
        d.findViewById(R.id.bt_cancel).performClick();
        assertFalse(d.isShowing());

        // A label set once stays for the later dialogs.
        DialogUtils.SetRightButtonText("Agree");
        // The no-title variant uses the same listener; its OK button records "right" under the
        // label set just before.
        DialogUtils.Dialog_NoTitle_TwoBtn(activity, "Sure?", two);
        d = latest();
        assertEquals("Agree", text(d, R.id.bt_ok));
        d.findViewById(R.id.bt_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("left", "right"), calls);
    }

    @Test
    public void inputDialogsReportOnlyOnConfirm() {
        DialogUtils.InputCompleteListener input = new DialogUtils.InputCompleteListener() {
            @Override
            public void inputComplete(String text) {
                calls.add(text);
            }
        };
        DialogUtils.Dialog_EditText(activity, "Name", "Your name", input);
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.et_dialog)).setText("Ann");
        // Cancel with "Ann" typed dismisses without calling the listener, so "Ann" never appears
        // in calls.
        d.findViewById(R.id.bt_cancel).performClick();
        assertFalse(d.isShowing());
        DialogUtils.Dialog_EditText(activity, "Name", "Your name", input);
        d = latest();
        ((EditText) d.findViewById(R.id.et_dialog)).setText("Bea");
        // OK passes the typed text, so "Bea" is recorded.
        d.findViewById(R.id.bt_ok).performClick();
        assertFalse(d.isShowing());

        // Editing a tail light: serial and battery are fixed, only the name changes.
        DialogUtils.Dialog_Edit_TailLight(activity, new DialogUtils.EditButtonClickListener() {
            @Override
            public void onClick(String deviceName, String serialNumber, String batteryNumber) {
                calls.add(deviceName + "/" + serialNumber + "/" + batteryNumber);
            }
        }, "Rear", "SN0001", "B77");
        d = latest();
        assertFalse(d.findViewById(R.id.et_serialNumber).isEnabled());
        assertFalse(d.findViewById(R.id.et_batteryNumber).isEnabled());
        ((EditText) d.findViewById(R.id.et_device_name)).setText("Back");
        d.findViewById(R.id.bt_ok).performClick();
        // The listener gets the new name with the serial and battery passed in, giving
        // "Back/SN0001/B77".
        assertEquals(Arrays.asList("Bea", "Back/SN0001/B77"), calls);
    }

    @Test
    public void helpAndPhotoDialogs() {
        // In the help dialog, the mail icon reports success(true) and the Facebook icon calls
        // facebook_feedback.
        DialogUtils.Dialog_Help(activity, new DialogUtils.Eventlistener() {
            @Override
            public void success(boolean isSuccess) {
                calls.add("mail " + isSuccess);
            }

            @Override
            public void facebook_feedback() {
                calls.add("facebook");
            }
        });
        Dialog d = latest();
        d.findViewById(R.id.iv_mail).performClick();
        d.findViewById(R.id.iv_facebook).performClick();
        // Neither icon closes the help dialog; only the close icon dismisses it.
        assertTrue(d.isShowing());
        d.findViewById(R.id.iv_close).performClick();
        assertFalse(d.isShowing());

        DialogUtils.PhotoeventsListener photo = new DialogUtils.PhotoeventsListener() {
            @Override
            public void MakePhoto(boolean isSuccess) {
                calls.add("camera");
            }

            @Override
            public void SelectPhotos(boolean isSuccess) {
                calls.add("album");
            }
        };
        // The three labels fill the three bottom buttons in order, so the second one reads Album.
        List<String> labels = Arrays.asList("Take photo", "Album", "Cancel");
        // Each click dismisses the dialog, so a new one is shown for each button. bt_One calls
        // MakePhoto, bt_Two calls SelectPhotos and bt_Three calls neither.
        for (int button : new int[]{R.id.bt_One, R.id.bt_Two, R.id.bt_Three}) {
            DialogUtils.Dialog_Buttom(activity, labels, photo);
            d = latest();
            assertEquals("Album", text(d, R.id.bt_Two));
            d.findViewById(button).performClick();
            assertFalse(d.isShowing());
        }
        // The full order across both dialogs; the third bottom button adds nothing.
        assertEquals(Arrays.asList("mail true", "facebook", "camera", "album"), calls);
    }
}
