/*
 * Checks the Today tab against rides stored on the StubServer: totals, unit switch, list order,
 * row thumbnails, the map track and camera bounds, and sign-out on a bad token. Each test posts
 * rides through Rides.add with a token from setUp, launches HomeActivity, settles the main looper
 * and then reads views. The map is reached through Rides.map, and thumbnails are drawn off the
 * main thread, so they are polled with AppHost.await.
 */
package galvalio.app.android.flow.today;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.flow.splash.SplashActivity;
import galvalio.app.android.flow.today.health.HealthDayDetail;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H2: today's rides from H00001 give the totals, the list newest first and the newest track on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class TodayTest {
    /**
     * Set fresh before each test by setUp.
     */
    private StubServer server;
    private String token;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        token = Rides.signIn(server, "rider@example.org");
    }

    /**
     * Fails with a cast exception if the view is not a TextView, and with a null pointer if the id
     * is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The first TodayFragment's view, or a test failure if none is attached.
     */
    private static View todayView(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TodayFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Today tab");
    }

    @Test
    public void twoRidesTodayGiveTotalsListAndNewestTrack() {
        Rides.add(server, token, Rides.today(), "08:00:00", 30, 5.0, 120.5,
                new double[]{25.00, 121.50, 12}, new double[]{25.02, 121.51, 18});
        Rides.add(server, token, Rides.today(), "17:00:00", 45, 7.5, 200,
                new double[]{25.10, 121.60, 20}, new double[]{25.12, 121.70, 22}, new double[]{25.14, 121.62, 9});
        // A ride on a past day, which must be left out of every total and the list.
        Rides.add(server, token, "2020-03-04", "09:00:00", 60, 20, 500, new double[]{1, 1, 1}, new double[]{2, 2, 2});

        HomeActivity home = AppHost.launch(HomeActivity.class);
        AppHost.settle();
        View today = todayView(home);
        // 5.0 + 7.5 = 12.50 km; the past day's 20 km is not counted.
        assertEquals("12.50", text(today, R.id.tv_total));
        assertEquals("km", text(today, R.id.tv_total_unit));
        // 30 + 45 minutes = 1 h 15 min, shown as hours:minutes:seconds.
        assertEquals("01:15:00", text(today, R.id.tv_time));
        // 120.5 + 200 = 320.50 kcal.
        assertEquals("320.50", text(today, R.id.tv_kcal));
        // 12.5 km over 1.25 h = 10.00 km/h.
        assertEquals("10.00", text(today, R.id.tv_avgspeed));
        assertEquals(View.GONE, today.findViewById(R.id.im_nodata).getVisibility());

        RecyclerView list = today.findViewById(R.id.tody_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the 17:00 ride, so the list runs newest first.
        assertEquals("17:00", text(list.getChildAt(0), R.id.tv_timer));
        assertEquals("7.50", text(list.getChildAt(0), R.id.tv_mileage));
        assertEquals("00:45:00", text(list.getChildAt(0), R.id.tv_elapsedTime));
        // 7.5 km over 0.75 h = 10.00.
        assertEquals("10.00", text(list.getChildAt(0), R.id.tv_avg_speed));
        assertEquals("08:00", text(list.getChildAt(1), R.id.tv_timer));
        // The row's thumbnail is replaced by the track drawn on a copy of the blank map.
        final ImageView thumb = list.getChildAt(0).findViewById(R.id.iv_small_map);
        // Waits until the thumbnail bitmap is mutable, which marks the drawn copy replacing the
        // decoded blank map.
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((BitmapDrawable) thumb.getDrawable()).getBitmap().isMutable();
            }
        });

        GoogleMap map = Rides.map(home);
        assertEquals(1, map.getPolylines().size());
        Polyline line = map.getPolylines().get(0);
        assertEquals(home.getResources().getColor(R.color.colorAccent), line.getColor());
        // Only the newest ride's points are drawn, in track order.
        assertEquals(Arrays.asList(new LatLng(25.10, 121.60), new LatLng(25.12, 121.70), new LatLng(25.14, 121.62)),
                line.getPoints());
        // Wider in longitude: the camera spans 121.60..121.70 at the middle latitude.
        LatLng sw = map.getLastCameraUpdate().getBounds().southwest;
        LatLng ne = map.getLastCameraUpdate().getBounds().northeast;
        // The middle of 25.10 and 25.14 is 25.12.
        assertEquals(25.12, sw.latitude, 1e-9);
        assertEquals(121.60, sw.longitude, 1e-9);
        assertEquals(121.70, ne.longitude, 1e-9);

        // A row opens the detail of its ride.
        list.getChildAt(1).performClick();
        // Row 1 is the 08:00 ride, and it travels as the "data" extra.
        Intent detail = AppHost.nextStarted();
        assertEquals(HealthDayDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(Rides.today() + " 08:00:00",
                ((H00001Data.H00001DataListData) detail.getSerializableExtra("data")).getStartTime());
    }

    /** Whether a row's thumbnail holds a drawn track rather than the blank map. */
    private static boolean drawn(RecyclerView list, int row) {
        Bitmap b = ((BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.iv_small_map)).getDrawable()).getBitmap();
        return shadowOf(b).getCreatedFromResId() != R.drawable.smallimg_map;
    }

    @Test
    public void aRowWhoseTrackHasOnePointShowsTheBlankMap() {
        Rides.add(server, token, Rides.today(), "08:00:00", 30, 5.0, 120.5,
                new double[]{25.00, 121.50, 12}, new double[]{25.02, 121.51, 18});
        // A controller instead of AppHost.launch, so the test can pause and resume the same
        // activity.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.settle();
        final RecyclerView list = todayView(home.get()).findViewById(R.id.tody_recyclerview);
        // The two-point ride gets a drawn track first.
        AppHost.await(() -> drawn(list, 0));

        // A one-point ride, too short for a line.
        Rides.add(server, token, Rides.today(), "17:00:00", 10, 1.0, 20, new double[]{25.05, 121.55, 0});
        // Resuming reloads today's rides, putting the new one at row 0.
        home.pause().resume();
        AppHost.settle();
        assertEquals("17:00", text(list.getChildAt(0), R.id.tv_timer));
        AppHost.await(() -> drawn(list, 1));
        // The one-point ride at row 0 keeps the blank map while the older ride, now row 1, is
        // drawn.
        assertFalse(drawn(list, 0));
    }

    @Test
    public void milesAndNoRides() {
        Rides.add(server, token, Rides.today(), "10:00:00", 60, 10, 100, new double[]{25, 121, 10});
        // "ml" switches distance to miles.
        PreferencesUtil.saveUnitDistance(AppHost.app(), "ml");
        HomeActivity home = AppHost.launch(HomeActivity.class);
        AppHost.settle();
        View today = todayView(home);
        // 10 km × 0.621371 ≈ 6.21 miles.
        assertEquals("6.21", text(today, R.id.tv_total));
        assertEquals("mile", text(today, R.id.tv_total_unit));
        // 10 km in 1 h is 10 km/h, which is 6.21 mph.
        assertEquals("6.21", text(today, R.id.tv_avgspeed));
        assertEquals("mph", text(today, R.id.tv_avg_speed_unit));

        // No ride today: the no-data image, no list, zero distance.
        server.reset();
        Rides.signIn(server, "other@example.org");
        today = todayView(AppHost.launch(HomeActivity.class));
        AppHost.settle();
        assertEquals(View.VISIBLE, today.findViewById(R.id.im_nodata).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.tody_recyclerview).getVisibility());
        assertEquals("0.00", text(today, R.id.tv_total));
    }

    @Test
    public void aTrackWestAndSouthOfZeroFitsTheCamera() {
        Rides.add(server, token, Rides.today(), "09:00:00", 20, 4, 80,
                new double[]{-22.90, -43.20, 15}, new double[]{-22.95, -43.18, 15}, new double[]{-22.92, -43.25, 15});
        HomeActivity home = AppHost.launch(HomeActivity.class);
        AppHost.settle();
        // Wider in longitude: the camera spans -43.25..-43.18 at the middle latitude.
        LatLng sw = Rides.map(home).getLastCameraUpdate().getBounds().southwest;
        LatLng ne = Rides.map(home).getLastCameraUpdate().getBounds().northeast;
        // Latitudes -22.90 to -22.95 give a middle of -22.925, and the negative values keep their
        // sign order.
        assertEquals(-22.925, sw.latitude, 1e-9);
        assertEquals(-43.25, sw.longitude, 1e-9);
        assertEquals(-43.18, ne.longitude, 1e-9);
    }

    @Test
    public void anExpiredTokenSignsOut() {
        // Replaces the issued token with one the server did not issue.
        PreferencesUtil.saveUserToken(AppHost.app(), "expired");
        AppHost.launch(HomeActivity.class);
        AppHost.settle();
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
        // The stored token is cleared and the app goes to SplashActivity, checked by followTo.
        assertTrue(TextUtils.isEmpty(PreferencesUtil.getUserToken(AppHost.app())));
        AppHost.followTo(SplashActivity.class);
    }
}
