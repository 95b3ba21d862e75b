/*
 * Rides the console from GO to its end against the stub server, then checks the uploaded journey,
 * the bike record and the home total. setUp leaves each test with a linked bike, an open console,
 * a paired meter and a running LocationService. rideFromAToB gives a fix at A, presses GO, waits a
 * second, fixes B and waits ten more, so the clock reads 11 seconds. Uploads are awaited on the
 * server through uploadedJourney, which waits for exactly one journey.
 */
package galvalio.app.android.flow.console;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.today.HomeActivity;
import jh.app.android.basiclibrary.network.RequestManager;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import stubserver.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: a ride from GO to its end, its upload (B00007, B00008) and the retry of a ride that failed to upload. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * 0.009 degrees of latitude is 1.5708e-4 rad, so KM_AB is about 1.00075 km.
     */
    private static final double LAT_A = 25.0330, LAT_B = 25.0420, LNG = 121.5654;
    /** Great-circle distance from A to B in km: 0.009 degrees of latitude on a 6371 km sphere. */
    private static final double KM_AB = Math.toRadians(LAT_B - LAT_A) * 6371;

    private ConsoleRig rig;

    @Before
    public void setUp() {
        rig = new ConsoleRig().linked();
        rig.open();
        rig.pairMeter();
        rig.startGps();
    }

    @Test
    public void aRideIsRecordedAndUploaded() {
        rig.tap(R.id.iv_animation_two);
        // GO before any fix only shows a toast, and the button stays GO.
        assertEquals("GPS尚未定位成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_dashboard_go, rig.image(R.id.iv_animation_two));

        rideFromAToB();
        assertEquals("00:00:11", rig.text(R.id.tv_time));
        // Empties the started-services queue so the check below sees only the start caused by the
        // settings change.
        while (shadowOf(AppHost.app()).getNextStartedService() != null) {
            // drain the starts so far
        }
        AppHost.app().getContentResolver().notifyChange(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null);
        AppHost.idle();
        assertNotNull("a location setting change restarts location", shadowOf(AppHost.app()).getNextStartedService());
        // The first tap pauses: the keep-go icon shows and five idle seconds leave the clock at
        // 11. The next tap resumes, and two seconds bring it to 13.
        rig.tap(R.id.iv_animation_two);
        assertEquals(R.drawable.btn_dashboard_keepgo_icon, rig.image(R.id.iv_animation_two));
        AppHost.idleFor(5000);
        assertEquals("00:00:11", rig.text(R.id.tv_time));
        rig.tap(R.id.iv_animation_two);
        rig.seconds(2);
        assertEquals("00:00:13", rig.text(R.id.tv_time));

        // A long click ends the ride: the button returns to GO, the ring hides, the clock resets
        // and the journey is uploaded.
        rig.console.findViewById(R.id.iv_animation_two).performLongClick();
        AppHost.idle();
        assertEquals(R.drawable.btn_dashboard_go, rig.image(R.id.iv_animation_two));
        assertEquals(View.INVISIBLE, rig.console.findViewById(R.id.iv_animation_one).getVisibility());
        assertEquals("00:00:00", rig.text(R.id.tv_time));
        Model.Journey j = uploadedJourney();
        // Three points, the first at A and the second at B.
        assertEquals(3, j.track.size());
        assertEquals(LAT_A, (Double) j.track.get(0).get("lat"), 1e-9);
        assertEquals(LAT_B, (Double) j.track.get(1).get("lat"), 1e-9);
        assertEquals(LNG, (Double) j.track.get(1).get("lng"), 1e-9);
        assertEquals(KM_AB, j.mileage, 0.005);
        // 0.3 × 70 kg × 1.00075 km ≈ 21.02 kcal, checked within 0.1.
        assertEquals(0.3 * 70 * KM_AB, j.kcal, 0.1);

        // The bike record takes the ride's last position, B, and the rider as its active user.
        Model.Bike bike = rig.server.bike(ConsoleRig.SN);
        assertEquals(LAT_B, bike.lat, 1e-9);
        assertEquals(rig.user.id, bike.activeUserId);
        assertEquals(80, (int) bike.electricity);

        rig.tap(R.id.iv_today);
        final HomeActivity home = AppHost.followTo(HomeActivity.class);
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Home's total shows the uploaded 1.00075 km as 1.00.
                return "1.00".equals(((TextView) home.findViewById(R.id.tv_total)).getText().toString());
            }
        });
    }

    @Test
    public void aRideThatFailedToUploadIsSentAtTheNextStart() throws Exception {
        rideFromAToB();
        // Swaps RequestManager's private client for one whose interceptor throws on every call, so
        // the end-of-ride upload fails. The finally block puts the online client back on the
        // shared instance.
        Field client = RequestManager.class.getDeclaredField("client");
        client.setAccessible(true);
        RequestManager rm = RequestManager.getInstance(AppHost.app());
        Object online = client.get(rm);
        client.set(rm, new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                throw new IOException("offline");
            }
        }).build());
        try {
            rig.console.findViewById(R.id.iv_animation_two).performLongClick();
            AppHost.settle();
        } finally {
            client.set(rm, online);
        }
        assertTrue(rig.server.journeys(rig.user.id).isEmpty());

        // Closing and reopening the console is what sends the ride that failed; uploadedJourney
        // then waits for it to arrive.
        rig.console.finish();
        AppHost.reapFinished();
        rig.open();
        AppHost.idleFor(200);
        Model.Journey j = uploadedJourney();
        assertEquals(3, j.track.size());
        assertEquals(KM_AB, j.mileage, 0.005);
    }

    @Test
    public void aConsoleClosedDuringARideReportsNoMore() {
        rideFromAToB();
        rig.console.finish();
        AppHost.reapFinished();
        // A full minute passes after finish, well beyond the first second's report.
        rig.seconds(60);
        AppHost.settle();
        // Only the report of the ride's first second, at A, reached the server.
        assertEquals(LAT_A, rig.server.bike(ConsoleRig.SN).lat, 1e-9);
    }

    /** GO at fix A, the first point a second later, then fix B and the next point ten seconds on. */
    private void rideFromAToB() {
        rig.fix(LAT_A, LNG);
        rig.tap(R.id.iv_animation_two);
        assertEquals(R.drawable.btn_dashboard_pause_icon, rig.image(R.id.iv_animation_two));
        rig.seconds(1);
        rig.fix(LAT_B, LNG);
        rig.seconds(10);
    }

    private Model.Journey uploadedJourney() {
        // Waits until the server holds exactly one journey for this user.
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rig.server.journeys(rig.user.id).size() == 1;
            }
        });
        List<Model.Journey> all = rig.server.journeys(rig.user.id);
        return all.get(0);
    }
}
