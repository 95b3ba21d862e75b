package galvalio.app.android.flow.personal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.Bluetooth.BackLEDManager;
import galvalio.app.android.entity.BluetoothBean;
import galvalio.app.android.flow.linking.MainUserLinkingSuccessfulActivity;
import galvalio.app.android.flow.linking.PairingBluetoothActivity;
import galvalio.app.android.flow.personal.location.LocationActivity;
import galvalio.app.android.flow.today.MyFragment;
import galvalio.app.android.utils.QrResolver;
import stubdevice.MeterStandIn;
import stubdevice.TailLightStandIn;
import stubserver.StubServer;

import static galvalio.app.android.flow.personal.Personal.row;
import static galvalio.app.android.flow.personal.Personal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P5 bicycle detail, P6 location map, P7 Bluetooth list, P8 tail lights, P12 add user. */
@RunWith(RobolectricTestRunner.class)
public class BikeTest {
    /**
     * Fresh stub server for each test; its links, bikes and tail lights are read to confirm what
     * the screens did.
     */
    private StubServer server;
    /**
     * owner and carol hold tokens, the values signIn and secondUser return, not user ids;
     * Personal.call and Personal.bike take them.
     */
    private String owner;
    private String carol;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        owner = Personal.signIn(server, "owner@example.org", "abc123");
        Personal.bind(owner, "SN0001");
        // secondUser binds Carol to SN0001, then agrees to every authorization request on the
        // server as the owner, so Carol ends up linked.
        carol = Personal.secondUser(server, owner, "SN0001", "carol@example.org", "Carol");
    }

    /**
     * Opens the detail screen with the "data" extra set to SN0001 as the owner's bike list returns
     * it; returns null data if the bike isn't in that list.
     */
    private PersonalBicycleActivity detail() {
        return AppHost.launch(PersonalBicycleActivity.class, new Intent(AppHost.app(), PersonalBicycleActivity.class)
                .putExtra("data", Personal.bike(owner, "SN0001")));
    }

    /** The grid tile showing a user's name, or null. */
    private static View tile(PersonalBicycleActivity page, String name) {
        // The grid is laid out first, because it has no child views to search until a layout pass
        // has run.
        GridView grid = page.findViewById(R.id.gridview);
        Personal.layOut(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.tv_name))) {
                return grid.getChildAt(i);
            }
        }
        // null when no tile carries that name; tests use this to check that a user was removed.
        return null;
    }

    @Test
    public void ownerRenamesRemovesTheSecondUserAndUnlinks() {
        // HomeActivity opened on its My tab; the loop keeps the last MyFragment it finds.
        MyFragment my = null;
        for (Fragment f : Personal.myTab().get().getSupportFragmentManager().getFragments()) {
            my = f instanceof MyFragment ? (MyFragment) f : my;
        }
        // Clicks the view of each child fragment that has arguments; the next step expects this to
        // open the bicycle detail screen.
        for (Fragment card : my.getChildFragmentManager().getFragments()) {
            if (card.getArguments() != null) {
                card.getView().performClick();
            }
        }
        PersonalBicycleActivity page = AppHost.followTo(PersonalBicycleActivity.class);
        View root = page.getWindow().getDecorView();
        assertEquals("SN0001", text(root, R.id.tv_serialNumber));

        // The edit icon opens a text dialog; "Blue" becomes the bike's remark name, shown as its
        // model and also returned in the owner's bike list.
        page.findViewById(R.id.iv_edit).performClick();
        ((EditText) Personal.dialog().findViewById(R.id.et_dialog)).setText("Blue");
        Personal.clickInDialog(R.id.bt_ok);
        assertEquals("Blue", text(root, R.id.tv_bicycle_model));
        assertEquals("Blue", Personal.bike(owner, "SN0001").getRemarkName(page));

        // The delete icon switches the grid into edit mode; ticking Carol's checkbox and pressing
        // the button removes her, which leaves one link on the server.
        page.findViewById(R.id.iv_del).performClick();
        ((CheckBox) tile(page, "Carol").findViewById(R.id.del_checkBox)).performClick();
        page.findViewById(R.id.button).performClick();
        AppHost.settle();
        assertNull(tile(page, "Carol"));
        assertEquals(1, server.links("SN0001").size());

        // Android requires a location permission for Bluetooth LE scans, so it is granted before
        // pairing starts.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothBean light = new BluetoothBean();
        light.setSerialNumber("SN0001");
        light.setBmaBattery("112233");
        AppHost.launch(PairingBluetoothActivity.class,
                new Intent(AppHost.app(), PairingBluetoothActivity.class).putExtra("data", light));
        assertTrue(new TailLightStandIn("112233").advertise());
        assertTrue(BackLEDManager.getInstance(page).isConnect());

        // With no second users left, the same button now unlinks the bike after a confirmation
        // dialog. That closes the page, drops the light's connection, clears the bike's owner and
        // leaves no links.
        page.findViewById(R.id.button).performClick();
        Personal.clickInDialog(R.id.bt_ok);
        assertTrue(page.isFinishing());
        assertFalse("unlinking disconnects the back light", BackLEDManager.getInstance(page).isConnect());
        assertNull(server.bike("SN0001").ownerId);
        assertTrue(server.links("SN0001").isEmpty());
    }

    @Test
    public void theActiveUsersTileRedrawnInEditModeOffersNoCheckbox() {
        // Dave is a third user on the bike; his status report marks him as the active user.
        String dave = Personal.secondUser(server, owner, "SN0001", "dave@example.org", "Dave");
        Personal.call(dave, "bicycle/updateBicycleStatus",
                "{\"serialNumber\":\"SN0001\",\"lat\":25.03,\"lng\":121.56,\"electricity\":80}");
        PersonalBicycleActivity page = detail();
        // Carol is removed in edit mode, then edit mode is entered again, which redraws the tiles,
        // and Dave's tile must show no checkbox.
        page.findViewById(R.id.iv_del).performClick();
        ((CheckBox) tile(page, "Carol").findViewById(R.id.del_checkBox)).performClick();
        page.findViewById(R.id.button).performClick();
        page.findViewById(R.id.iv_del).performClick();
        AppHost.settle();
        assertNull(tile(page, "Carol"));
        assertEquals(View.INVISIBLE, tile(page, "Dave").findViewById(R.id.del_checkBox).getVisibility());
    }

    /**
     * Feeds one GPS fix, stamped with the current time, through the shadow LocationManager.
     */
    private static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * Finds a marker's position by title; a null title matches the untitled marker, which is the
     * bike's, while the user's own marker is titled "My Location".
     */
    private static LatLng marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title == null ? m.getTitle() == null : title.equals(m.getTitle())) {
                return m.getPosition();
            }
        }
        return null;
    }

    @Test
    public void theMapShowsTheBikesLastPositionAndMineEveryTenSeconds() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The phone is at 25.00/121.50, while Carol's report puts the bike at 25.03/121.56.
        fix(25.00, 121.50);
        Personal.call(carol, "bicycle/updateBicycleStatus",
                "{\"serialNumber\":\"SN0001\",\"lat\":25.03,\"lng\":121.56,\"electricity\":80}");
        PersonalBicycleActivity page = detail();
        View carolTile = tile(page, "Carol");
        // Carol sent the last status, so her tile shows the head-back mark, and tapping it opens
        // the map titled with her name.
        assertEquals(View.VISIBLE, carolTile.findViewById(R.id.iv_head_back).getVisibility());
        GridView grid = page.findViewById(R.id.gridview);
        grid.performItemClick(carolTile, grid.indexOfChild(carolTile), 0);
        LocationActivity location = AppHost.followTo(LocationActivity.class);
        AppHost.settle();
        assertEquals("Carol" + page.getString(R.string.location), text(location.getWindow().getDecorView(), R.id.tv_title));

        // mMap is private, so reflection reads the map to inspect its markers and camera.
        Field f = LocationActivity.class.getDeclaredField("mMap");
        f.setAccessible(true);
        GoogleMap map = (GoogleMap) f.get(location);
        // Bike marker at the reported longitude 121.56, own marker at the fix latitude 25.00, and
        // the camera centred on the bike at 25.03.
        assertEquals(121.56, marker(map, null).longitude, 1e-9);
        assertEquals(25.00, marker(map, "My Location").latitude, 1e-9);
        assertEquals(25.03, map.getLastCameraUpdate().getTarget().latitude, 1e-9);

        // A new fix followed by 10000 ms of idle time must move only the own marker, to 25.01; the
        // bike marker stays at 25.03.
        fix(25.01, 121.51);
        AppHost.idleFor(10000);
        assertEquals(25.01, marker(map, "My Location").latitude, 1e-9);
        assertEquals(25.03, marker(map, null).latitude, 1e-9);

        // A second map screen is resumed but not yet visible, and my-location is tapped before the
        // map is ready. Once visible and settled, its own marker still lands on the last fix,
        // 25.01.
        ActivityController<LocationActivity> early = Robolectric.buildActivity(LocationActivity.class,
                new Intent(AppHost.app(), LocationActivity.class).putExtra("bicycleNum", "SN0001")).create().start().resume();
        early.get().findViewById(R.id.iv_myLocation).performClick();
        early.visible();
        AppHost.settle();
        assertEquals(25.01, marker((GoogleMap) f.get(early.get()), "My Location").latitude, 1e-9);
    }

    @Test
    public void bluetoothListMarksTheConnectedBikeShowsItsLinkAndASwipeDeleteUnlinks() {
        // A second bike, so the list has two rows.
        Personal.bind(owner, "SN0002");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The controller is kept, so comeBack can pause and resume the screen after pairing.
        ActivityController<PersonalBluetoothActivity> c = Personal.open(PersonalBluetoothActivity.class, null);
        RecyclerView list = c.get().findViewById(R.id.bluetooth_recyclerview);
        String app = c.get().getString(R.string.app_name);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows read the app name, " - " and the serial number; no bike is connected yet.
        assertEquals(app + " - SN0001", text(row(list, 0), R.id.tv_bicycle_name));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_connected).getVisibility());

        BluetoothBean bean = new BluetoothBean();
        bean.setSerialNumber("SN0001");
        bean.setBmaMeter("A1B2C3");
        AppHost.launch(PairingBluetoothActivity.class,
                new Intent(AppHost.app(), PairingBluetoothActivity.class).putExtra("data", bean));
        assertTrue(new MeterStandIn("A1B2C3").advertise());
        // Coming back refreshes the list: row 0 (SN0001) is marked connected, and row 1 is not.
        Personal.comeBack(c);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_connected).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_connected).getVisibility());

        // Drains every intent started so far, so the next one read is the intent the row tap
        // starts.
        while (AppHost.nextStarted() != null) {
            AppHost.idle();
        }
        // dx 0 makes drag a tap on row 0, which starts the linking-success screen for SN0001.
        Personal.drag(list, 0, 0);
        AppHost.settle();
        Intent next = AppHost.nextStarted();
        assertEquals(MainUserLinkingSuccessfulActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SN0001", next.getStringExtra("serialNumber"));

        // A 400 px left swipe on row 1 reveals its delete button; after the confirmation, one row
        // (SN0001) remains and SN0002 has no owner.
        Personal.drag(list, 1, -400);
        row(list, 1).findViewById(R.id.tvDelete).performClick();
        Personal.clickInDialog(R.id.bt_ok);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app + " - SN0001", text(row(list, 0), R.id.tv_bicycle_name));
        assertNull(server.bike("SN0002").ownerId);
    }

    /**
     * A null serial marks the edit dialog, where only the name is typed; the add dialog also takes
     * the serial and battery numbers.
     */
    private static void lightDialog(String name, String serial, String battery) {
        ((EditText) Personal.dialog().findViewById(R.id.et_device_name)).setText(name);
        if (serial != null) {
            ((EditText) Personal.dialog().findViewById(R.id.et_serialNumber)).setText(serial);
            ((EditText) Personal.dialog().findViewById(R.id.et_batteryNumber)).setText(battery);
        }
        Personal.clickInDialog(R.id.bt_ok);
    }

    /**
     * Swipes the first row 400 px left and taps the button that is revealed.
     */
    private static void swipeAndTap(RecyclerView list, int button) {
        Personal.drag(list, 0, -400);
        row(list, 0).findViewById(button).performClick();
        AppHost.settle();
    }

    @Test
    public void addEditAndDeleteATailLight() {
        PersonalTailLightActivity page = AppHost.launch(PersonalTailLightActivity.class);
        AppHost.settle();
        RecyclerView list = page.findViewById(R.id.TailLight_RecyclerView);
        // The no-data view shows only while the list is empty.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_nodata).getVisibility());

        page.findViewById(R.id.tv_add).performClick();
        lightDialog("Rear", "SN0001", "LED01");
        // Adding shows a success dialog, and the row reads name(serial/battery), here
        // "Rear(SN0001/LED01)".
        assertEquals(page.getString(R.string.AddSuccessfully), text(Personal.dialog().getWindow().getDecorView(),
                R.id.tv_dialog_content));
        assertEquals("Rear(SN0001/LED01)", text(row(list, 0), R.id.device));
        assertEquals(View.GONE, page.findViewById(R.id.ll_nodata).getVisibility());

        swipeAndTap(list, R.id.tvEdit);
        lightDialog("Back", null, null);
        assertEquals("Back(SN0001/LED01)", text(row(list, 0), R.id.device));
        // Editing renames the light both in the row and on the server, and keeps its serial and
        // battery numbers.
        assertEquals("Back", server.tailLights().get(0).nickname);

        swipeAndTap(list, R.id.tvDelete);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_nodata).getVisibility());
        assertTrue(server.tailLights().isEmpty());
    }

    @Test
    public void aTailLightAlreadyRegisteredGivesTheAlreadyExistsDialog() {
        // Carol registers battery LED09 on SN0001 first, so the owner's add of the same battery is
        // refused with the already-exists dialog. The server keeps one light, and the owner's list
        // stays empty.
        Personal.call(carol, "bicycle/addBattery", "{\"serialNumber\":\"SN0001\",\"nickname\":\"Hers\",\"bmaBattery\":\"LED09\"}");
        PersonalTailLightActivity page = AppHost.launch(PersonalTailLightActivity.class);
        AppHost.settle();
        page.findViewById(R.id.tv_add).performClick();
        lightDialog("Mine", "SN0001", "LED09");
        assertEquals(page.getString(R.string.Device_already_exists), text(Personal.dialog().getWindow().getDecorView(),
                R.id.tv_dialog_content));
        assertEquals(1, server.tailLights().size());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.TailLight_RecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void moreThanTwentyTailLightsPageInAtTheBottom() {
        // Registers 25 lights, L1 to L25, through the server.
        for (int i = 1; i <= 25; i++) {
            Personal.call(owner, "bicycle/addBattery",
                    "{\"serialNumber\":\"SN0001\",\"nickname\":\"L" + i + "\",\"bmaBattery\":\"LED" + i + "\"}");
        }
        PersonalTailLightActivity page = AppHost.launch(PersonalTailLightActivity.class);
        AppHost.settle();
        RecyclerView list = page.findViewById(R.id.TailLight_RecyclerView);
        // The first page holds 20; scrolling to the end pages in the other five, and position 24
        // is L25.
        assertEquals(20, list.getAdapter().getItemCount());
        Personal.layOut(list);
        list.scrollBy(0, 100000);
        AppHost.settle();
        assertEquals(25, list.getAdapter().getItemCount());
        Personal.layOut(list);
        list.scrollBy(0, 100000);
        assertEquals("L25(SN0001/LED25)", text(list.getLayoutManager().findViewByPosition(24), R.id.device));

        // Adding a 26th reloads the list back to its first 20. Scrolling up and then to the end
        // again pages in the other six, 26 in all.
        page.findViewById(R.id.tv_add).performClick();
        lightDialog("L26", "SN0001", "LED26");
        assertEquals(20, list.getAdapter().getItemCount());
        Personal.layOut(list);
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        AppHost.settle();
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void addUserShowsTheSerialAndAQrCodeThatLeadsBackToTheBike() throws Exception {
        PersonalBicycleActivity page = detail();
        GridView grid = page.findViewById(R.id.gridview);
        Personal.layOut(grid);
        // The grid's first tile opens the add-user screen, which shows the bike's serial.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        NewUserActivity newUser = AppHost.followTo(NewUserActivity.class);
        assertEquals("SN0001", text(newUser.getWindow().getDecorView(), R.id.tv_serial_number));

        // The QR bitmap's pixels are decoded with ZXing. The text must be a link under the
        // server's download path, and QrResolver must read SN0001 back from it.
        Bitmap qr = ((BitmapDrawable) ((ImageView) newUser.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(read.startsWith(server.baseUrl() + "/app/system/download?"));
        assertEquals("SN0001", QrResolver.getSerialNumber(read));
    }
}
