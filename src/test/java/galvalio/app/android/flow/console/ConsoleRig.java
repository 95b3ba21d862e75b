package galvalio.app.android.flow.console;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.entity.BluetoothBean;
import galvalio.app.android.entity.TrackBean;
import galvalio.app.android.entity.request.B00001Req;
import galvalio.app.android.entity.request.B00008Req;
import galvalio.app.android.entity.response.B00001Data;
import galvalio.app.android.entity.response.B00008Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.linking.PairingBluetoothActivity;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.utils.PreferencesUtil;
import jh.app.android.basiclibrary.network.ReqCallBack;
import stubdevice.MeterStandIn;
import stubdevice.TailLightStandIn;
import stubserver.Model;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A rider of the console: a logged-in account whose profile (male, 70 kg, 175 cm) is on the server only, its
 * bike SN0001 linked (B00001) and saved, the meter and tail light stand-ins paired through the pairing page, GPS fixes through LocationService.
 */
final class ConsoleRig {
    static final String SN = "SN0001";
    static final String METER_ID = "A1B2C3";
    static final String LIGHT_ID = "112233";

    final StubServer server;
    final Model.User user;
    ConsoleActivity console;
    final MeterStandIn meter = new MeterStandIn(METER_ID);

    ConsoleRig() {
        server = AppHost.fresh();
        user = server.createUser("rider@example.org", "abc123");
        user.sex = "male";
        user.weight = 70;
        user.height = 175;
        user.birthday = "1990-01-01";
        Context app = AppHost.app();
        PreferencesUtil.saveUserToken(app, server.issueToken(user.id));
        PreferencesUtil.saveUserId(app, user.id);
        PreferencesUtil.saveUserEmail(app, user.email);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Links the bike as the linking page does (B00001) and keeps its serial number. */
    ConsoleRig linked() {
        B00001Req req = new B00001Req();
        req.setSerialNumber(SN);
        Done<B00001Data> done = new Done<>();
        new Bicycle(AppHost.app()).B00001(req, done);
        done.await();
        PreferencesUtil.saveSerialNumber(AppHost.app(), SN);
        return this;
    }

    /** A ride of this morning already on the server (B00008): 30 minutes, 5.2 km, 120.5 kcal. */
    void earlierRideToday() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        B00008Req req = new B00008Req();
        req.setSerialNumber(SN);
        req.setStartTime(today + " 00:00:01");
        req.setEndTime(today + " 00:30:01");
        req.setMileage(5.2);
        req.setKcal(120.5);
        req.setTrack(new ArrayList<TrackBean>());
        Done<B00008Data> done = new Done<>();
        new Bicycle(AppHost.app()).B00008(req, done);
        done.await();
    }

    /** A request's answer, awaited on the main looper; a failure fails the test. */
    private static final class Done<T> implements ReqCallBack<Response<T>> {
        private volatile boolean ok;

        @Override
        public void onReqSuccess(Response<T> result) {
            ok = true;
        }

        @Override
        public void onBusinessFailed(Response<T> result) {
            throw new AssertionError("refused: " + result.getMsg());
        }

        @Override
        public void onReqFailed(String errorMsg) {
            throw new AssertionError(errorMsg);
        }

        void await() {
            AppHost.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ok;
                }
            });
        }
    }

    /** Opens the console; returns once U00003 has filled the profile (its weight feeds the kcal). */
    ConsoleActivity open() {
        console = AppHost.launch(ConsoleActivity.class);
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PreferencesUtil.getWeight(AppHost.app()).isEmpty();
            }
        });
        AppHost.settle();
        return console;
    }

    /** Pairs the meter stand-in on the pairing page, as the link status page starts it; the page closes. */
    void pairMeter() {
        BluetoothBean bean = new BluetoothBean();
        bean.setBmaMeter(METER_ID);
        pair(bean, meter);
        AppHost.idleFor(1500);
        AppHost.reapFinished();
    }

    TailLightStandIn pairTailLight() {
        TailLightStandIn light = new TailLightStandIn(LIGHT_ID);
        BluetoothBean bean = new BluetoothBean();
        bean.setBmaBattery(LIGHT_ID);
        pair(bean, light);
        AppHost.idleFor(1500);
        AppHost.reapFinished();
        return light;
    }

    private static void pair(BluetoothBean bean, stubdevice.BleDeviceStandIn device) {
        Intent intent = new Intent(AppHost.app(), PairingBluetoothActivity.class).putExtra("data", bean);
        final PairingBluetoothActivity page = AppHost.launch(PairingBluetoothActivity.class, intent);
        assertTrue("device found", device.advertise());
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.currentState == PairingBluetoothActivity.PAIRING_SUCCESSFUL;
            }
        });
    }

    /** Runs the LocationService the console started, as the phone would. */
    void startGps() {
        Intent started;
        while ((started = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            if (LocationService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("LocationService was not started");
    }

    /** A GPS fix at (lat, lng). */
    void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        AppHost.idle();
    }

    /**
     * Lets n seconds pass one at a time: while the GO ring rotates, each run of the looper ends a frame past its
     * target, and single long runs would fall behind the ride's one-second tick.
     */
    void seconds(int n) {
        for (int i = 0; i < n; i++) {
            AppHost.idleFor(1000);
        }
    }

    void tap(int id) {
        console.findViewById(id).performClick();
        AppHost.idle();
    }

    String text(int id) {
        return ((TextView) console.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView of the console shows. */
    int image(int id) {
        Drawable d = ((ImageView) console.findViewById(id)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Picks a row of the open list dialog and presses its button. */
    static void choose(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rv = dialog.findViewById(R.id.rv_dialog);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        dialog.findViewById(R.id.bt_dialog).performClick();
        AppHost.idle();
    }
}
