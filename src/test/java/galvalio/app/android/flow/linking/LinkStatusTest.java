/*
 * Tests the link status screen for an owner who binds SN0001 through the server in setUp. Renaming
 * is checked both on screen and in the link's remarkName. The two device icons must start
 * PairingBluetoothActivity only when the account is linked to the bike and matching devices are
 * registered. Screens are opened with Linking.status, which builds the activity for a serial
 * number and settles it. Tail lights are registered through the server's addBattery call before an
 * icon is tapped.
 */
package galvalio.app.android.flow.linking;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.entity.BluetoothBean;
import galvalio.app.android.flow.today.HomeActivity;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static galvalio.app.android.flow.linking.Linking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** L3: the link status screen renames the bike and leads to pairing only for a linked bike and a known device. */
@RunWith(RobolectricTestRunner.class)
public class LinkStatusTest {
    private StubServer server;
    /**
     * The owner's token; addLight uses it to register tail lights as that owner.
     */
    private String token;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        PreferencesUtil.saveLanguage(AppHost.app(), "en");
        token = Linking.login(server, "owner@example.org");
        Linking.post(server, token, "/app/bicycle/bind", "{\"serialNumber\":\"SN0001\"}");
    }

    @Test
    public void renamingShowsTheNameAndKeepsItOnTheServer() {
        MainUserLinkingSuccessfulActivity status = Linking.status("SN0001").get();
        assertEquals("Galvalio - SN0001", text(status, R.id.tv_bicycle_name));
        rename(status, "Commuter");
        // Renaming waits for the server, so the new name is awaited rather than read at once.
        AppHost.await(() -> "Commuter".equals(text(status, R.id.tv_bicycle_name)));
        assertEquals("Commuter", server.links("SN0001").get(0).remarkName);

        // A name with this surrogate-pair character is refused with the no_allowed_emoji toast,
        // and neither the screen nor the server changes.
        rename(status, "Bike \uD83D\uDEB2");
        assertEquals(status.getString(R.string.no_allowed_emoji), ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        assertEquals("Commuter", text(status, R.id.tv_bicycle_name));
        assertEquals("Commuter", server.links("SN0001").get(0).remarkName);

        // A status screen opened afresh reads "Commuter" back, so the name is kept on the server
        // and not only on the open screen.
        assertEquals("Commuter", text(Linking.status("SN0001").get(), R.id.tv_bicycle_name));
    }

    @Test
    public void theDeviceIconsOpenPairingOnlyForALinkedBikeWithKnownDevices() {
        MainUserLinkingSuccessfulActivity status = Linking.status("SN0001").get();
        // With no light registered, the battery icon shows Unable_to_confirm and starts nothing.
        status.findViewById(R.id.iv_battery_bluetooth).performClick();
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(status.getString(R.string.Unable_to_confirm), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());

        addLight("Left", "112233");
        addLight("Right", "445566");
        status.findViewById(R.id.iv_battery_bluetooth).performClick();
        AppHost.await(() -> Linking.dialog() != null && Linking.dialog().isShowing());
        RecyclerView rows = (RecyclerView) Linking.dialog().findViewById(R.id.rv_dialog);
        // A RecyclerView creates no row views until it is measured and laid out; a 1000×1000
        // layout has room for both rows, so child 1 is the second row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // "Right" at row 1 shows that the rows keep the order in which the lights were added.
        assertEquals("Right", rowText(rows, 1));
        rows.getChildAt(1).performClick();
        Linking.click(Linking.dialog(), R.id.bt_dialog);
        Intent pairing = AppHost.nextStarted();
        assertEquals(PairingBluetoothActivity.class.getName(), pairing.getComponent().getClassName());
        BluetoothBean bean = (BluetoothBean) pairing.getSerializableExtra("data");
        // The chosen row's id 445566 travels to the pairing screen in the "data" bean, together
        // with the bike's serial number.
        assertEquals("445566", bean.getBmaBattery());
        assertEquals("SN0001", bean.getSerialNumber());

        status.findViewById(R.id.tv_account_center).performClick();
        Intent home = AppHost.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The account center opens HomeActivity with the int extra "fragment" set to 2 and
        // finishes the status screen.
        assertEquals(2, home.getIntExtra("fragment", 0));
        assertTrue(status.isFinishing());

        // A bike someone else owns: no link, no pairing.
        Linking.login(server, "other@example.org");
        Linking.post(server, PreferencesUtil.getUserToken(AppHost.app()), "/app/bicycle/bind",
                "{\"serialNumber\":\"SN0001\"}");
        // The other account only asked for SN0001, which another account already owns, so it holds
        // no link to the bike.
        MainUserLinkingSuccessfulActivity waiting = Linking.status("SN0001").get();
        waiting.findViewById(R.id.iv_instrument_bluetooth).performClick();
        AppHost.settle();
        // The meter icon answers with No_connection_available and starts no pairing.
        assertEquals(status.getString(R.string.No_connection_available), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
    }

    private void addLight(String nickname, String id) {
        Linking.post(server, token, "/app/bicycle/addBattery",
                "{\"serialNumber\":\"SN0001\",\"nickname\":\"" + nickname + "\",\"bmaBattery\":\"" + id + "\"}");
    }

    /**
     * Row indexes are child indexes of the laid-out RecyclerView.
     */
    private static String rowText(RecyclerView rows, int row) {
        return ((android.widget.TextView) rows.getChildAt(row).findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * Taps the pencil icon, types into the dialog's field and confirms; Linking.click idles after
     * the tap.
     */
    private static void rename(MainUserLinkingSuccessfulActivity status, String name) {
        status.findViewById(R.id.iv_edit_bicyle_name).performClick();
        ((EditText) Linking.dialog().findViewById(R.id.et_dialog)).setText(name);
        Linking.click(Linking.dialog(), R.id.bt_ok);
    }
}
