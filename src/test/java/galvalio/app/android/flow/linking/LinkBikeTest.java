/*
 * Runs the bike-linking flow under Robolectric against a new StubServer for each test. The app is
 * logged in with Linking.login and its screens are driven by clicks. Each result is checked twice:
 * on screen, and in the server's records of owners, links and authorization requests. A successful
 * link ends on MainUserLinkingSuccessfulActivity. When a second account asks for a bike, the
 * request stays pending until the owner answers through Linking.post, and the status screen
 * changes only later. The scan helper plays the scanner round trip by hand, from the tap to the
 * result handed back to the asking activity.
 */
package galvalio.app.android.flow.linking;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.Model;
import stubserver.StubServer;

import static galvalio.app.android.flow.linking.Linking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L1, L2: linking a bike by its typed serial number or its scanned QR code; a second account waits for the owner. */
@RunWith(RobolectricTestRunner.class)
public class LinkBikeTest {
    /**
     * Replaced in setUp before every test, so accounts, bikes and links never carry over from one
     * test to the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        // The app is switched to English so that literal texts such as "Unknown serial number"
        // match.
        PreferencesUtil.saveLanguage(AppHost.app(), "en");
    }

    @Test
    public void aTypedSerialNumberLinksTheBikeToItsOwner() {
        String token = Linking.login(server, "rider@example.org");
        ChooseLinkingModeActivity choose = AppHost.launch(ChooseLinkingModeActivity.class);
        choose.findViewById(R.id.bt_serial_number).performClick();
        SerialNumberLinkingActivity serial = AppHost.followTo(SerialNumberLinkingActivity.class);
        // Done starts disabled while the serial number field is still empty.
        assertFalse(serial.findViewById(R.id.bt_done).isEnabled());
        ((EditText) serial.findViewById(R.id.et_input_serial_number)).setText("SN0001");
        serial.findViewById(R.id.bt_done).performClick();

        MainUserLinkingSuccessfulActivity status = AppHost.followTo(MainUserLinkingSuccessfulActivity.class);
        // Lets the status screen's server calls finish before its texts are read.
        AppHost.settle();
        assertEquals(status.getString(R.string.text_Linking_Successful), text(status, R.id.tv_linking_successful));
        // With no remark name set, the bike's name is "Galvalio - " followed by its serial number.
        assertEquals("Galvalio - SN0001", text(status, R.id.tv_bicycle_name));
        // Both screens of the linking flow finish once the status screen shows, so going back does
        // not land inside the flow again.
        assertTrue(serial.isFinishing());
        assertTrue(choose.isFinishing());
        // The link is checked on the server itself: the bike's ownerId must equal the user id that
        // belongs to the app's token.
        assertEquals(server.userIdOfToken(token), server.bike("SN0001").ownerId);
    }

    @Test
    public void aScannedQrCodeLinksTheBikeItNames() {
        String token = Linking.login(server, "rider@example.org");
        // The camera is granted before the tap; without it the chooser asks for the permission
        // instead, as the next test shows.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        ChooseLinkingModeActivity choose = AppHost.launch(ChooseLinkingModeActivity.class);
        // The serial number travels in the query of the scanned URL, so the link is made for
        // SN0002 rather than the SN0001 used elsewhere.
        scan(choose, server.baseUrl() + "/app/system/download?language=en_US&serialNumber=SN0002");

        MainUserLinkingSuccessfulActivity status = AppHost.followTo(MainUserLinkingSuccessfulActivity.class);
        AppHost.settle();
        // The scanned serial number reaches the status screen as its "serialNumber" intent extra.
        assertEquals("SN0002", status.getIntent().getStringExtra("serialNumber"));
        assertEquals(status.getString(R.string.text_Linking_Successful), text(status, R.id.tv_linking_successful));
        assertTrue(choose.isFinishing());
        assertEquals(server.userIdOfToken(token), server.bike("SN0002").ownerId);
    }

    @Test
    public void unknownSerialNumbersAndMissingCameraShowTheirErrors() {
        Linking.login(server, "rider@example.org");
        SerialNumberLinkingActivity serial = AppHost.launch(SerialNumberLinkingActivity.class);
        ((EditText) serial.findViewById(R.id.et_input_serial_number)).setText("SN9999");
        serial.findViewById(R.id.bt_done).performClick();
        // The toast appears only after the server answers, so the test waits for it instead of
        // reading it at once.
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown serial number", ShadowToast.getTextOfLatestToast());

        // Without the camera permission the scanner does not open; the app asks for it.
        ChooseLinkingModeActivity choose = AppHost.launch(ChooseLinkingModeActivity.class);
        choose.findViewById(R.id.bt_scan_qr_code).performClick();
        // The permission the chooser requests first must be CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(choose).getLastRequestedPermission().requestedPermissions[0]);
        // The intent started for a result has no explicit component, so it is not CaptureActivity.
        assertNull(shadowOf(choose).getNextStartedActivityForResult().intent.getComponent());
        assertEquals(choose.getString(R.string.PleaseallowtheAPPtousethecamera), ShadowToast.getTextOfLatestToast());

        // With the camera granted, the serial number screen's own scan button can open the
        // scanner.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        scan(serial, "NOT-A-BIKE");
        // A failed scan shows a dialog rather than a toast, so the test waits for the latest
        // dialog to be showing.
        AppHost.await(() -> Linking.dialog() != null && Linking.dialog().isShowing());
        assertEquals(serial.getString(R.string.text_Scan_failed), Linking.dialogText(R.id.tv_dialog_content));
        AppHost.settle();
        // The serial number screen stays open after a failed scan, so the user can try again.
        assertFalse(serial.isFinishing());
        // SN0001 still has no links, so neither the unknown serial number nor the bad scan linked
        // a bike.
        assertTrue(server.links("SN0001").isEmpty());
    }

    @Test
    public void theChooserOffersHelpAndSkip() {
        // No one is logged in here; help and skip work without an account.
        ChooseLinkingModeActivity choose = AppHost.launch(ChooseLinkingModeActivity.class);
        choose.findViewById(R.id.tv_help).performClick();
        // The mail icon of the help dialog is expected to open the feedback screen.
        Linking.click(Linking.dialog(), R.id.iv_mail);
        assertEquals(FeedBackActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // Skip opens ConsoleActivity and finishes the chooser.
        choose.findViewById(R.id.tv_skip).performClick();
        assertEquals(ConsoleActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aSecondAccountWaitsUntilTheOwnerAgrees() {
        // The owner holds SN0001 first, so the app's account becomes a second linker whose request
        // must wait.
        String owner = ownerAndRequester();
        MainUserLinkingSuccessfulActivity status = requestBySerialNumber();
        assertEquals(status.getString(R.string.text_Linking_waiting), text(status, R.id.tv_linking_successful));
        assertEquals(status.getString(R.string.text_Wait_confirm), text(status, R.id.tv_explain));

        answer(owner, "agree");
        // Four seconds after the owner agrees, the screen still reads "waiting".
        AppHost.idleFor(4000);
        AppHost.settle();
        assertEquals(status.getString(R.string.text_Linking_waiting), text(status, R.id.tv_linking_successful));
        AppHost.idleFor(1000);
        // About a second later the status turns to success, so the answer reaches the screen on
        // its own, some time after the server records it.
        AppHost.await(() -> status.getString(R.string.text_Linking_Successful)
                .equals(text(status, R.id.tv_linking_successful)));
        assertEquals("", text(status, R.id.tv_explain));
        // Index 0 is the owner's link from ownerAndRequester and index 1 the second account's; the
        // list keeps the order in which links were made.
        Model.Link link = server.links("SN0001").get(1);
        assertFalse(link.owner);
        // The new link belongs to the account whose token the app saved, which is the second
        // account, not the owner.
        assertEquals(server.userIdOfToken(PreferencesUtil.getUserToken(AppHost.app())), link.userId);
    }

    @Test
    public void aRefusalShowsItsDialog() {
        String owner = ownerAndRequester();
        MainUserLinkingSuccessfulActivity status = requestBySerialNumber();
        answer(owner, "disagree");
        // The status screen is given time before the text for a refused link is awaited.
        AppHost.idleFor(5000);
        AppHost.await(() -> status.getString(R.string.text_Linking_cannot)
                .equals(text(status, R.id.tv_linking_successful)));
        assertTrue(Linking.dialog().isShowing());
        assertEquals(status.getString(R.string.text_Authorization), Linking.dialogText(R.id.tv_dialog_content));
        // Only the owner's link remains; a refusal adds no link for the second account.
        assertEquals(1, server.links("SN0001").size());
    }

    /** The owner links SN0001 from their phone; the app is logged in as a second account. */
    private String ownerAndRequester() {
        String owner = Linking.account(server, "owner@example.org");
        Linking.post(server, owner, "/app/bicycle/bind", "{\"serialNumber\":\"SN0001\"}");
        Linking.login(server, "second@example.org");
        return owner;
    }

    /**
     * Opens the serial number screen directly, without going through the chooser, and returns the
     * status screen once its calls have settled.
     */
    private MainUserLinkingSuccessfulActivity requestBySerialNumber() {
        SerialNumberLinkingActivity serial = AppHost.launch(SerialNumberLinkingActivity.class);
        ((EditText) serial.findViewById(R.id.et_input_serial_number)).setText("SN0001");
        serial.findViewById(R.id.bt_done).performClick();
        MainUserLinkingSuccessfulActivity status = AppHost.followTo(MainUserLinkingSuccessfulActivity.class);
        AppHost.settle();
        return status;
    }

    /** The owner answers the pending request from their phone (B00004). */
    private void answer(String owner, String verdict) {
        // These tests make a single pending request, so the first one is the second account's.
        String id = server.authRequests().get(0).authorizationId;
        // The owner's answer is sent as the verdict "agree" or "disagree", together with that
        // request's authorizationId.
        Linking.post(server, owner, "/app/bicycle/authorization",
                "{\"authorizationId\":\"" + id + "\",\"verdict\":\"" + verdict + "\"}");
    }

    /** Taps scan, reads the text with the scanner stand-in and hands its result back, as the phone does. */
    private static void scan(Activity from, String qrText) {
        from.findViewById(R.id.bt_scan_qr_code).performClick();
        // The tap must start an activity for a result, and that activity must be CaptureActivity.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The capture screen is launched with the very intent that was started, so it gets the
        // same extras.
        CaptureActivity capture = AppHost.launch(CaptureActivity.class, started.intent);
        // The first child of the content view is the root of the capture layout; the EditText and
        // the Button are looked up among its direct children.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) first(root, EditText.class)).setText(qrText);
        first(root, Button.class).performClick();
        // Feeds the capture screen's result code and intent back to the asking activity, matched
        // by the original request intent.
        shadowOf(from).receiveResult(started.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        // Runs the work that handling the result has queued.
        AppHost.idle();
    }

    /**
     * Returns the first direct child of root that is of the given class, without looking deeper.
     * If there is none it fails with, for example, "no EditText".
     */
    private static View first(ViewGroup root, Class<? extends View> cls) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (cls.isInstance(root.getChildAt(i))) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
