/*
 * Tests for HealthDayDetail, reached either by tapping a ride on the Today tab or by launching it
 * with an H00001DataListData passed as the serializable "data" extra. The first test seeds a ride
 * on the server through Rides, and the second builds rides in memory with ride() and opens them
 * with open(). Both read the page's texts and the GoogleMap returned by Rides.map, checking
 * polyline colours and points, the start and end markers and the camera bounds. A fixed
 * w400dp-h900dp screen gives the layout a known size.
 */
package galvalio.app.android.flow.today;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.entity.TrackBean;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.flow.today.health.HealthDayDetail;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** H4: a ride's detail - its texts, the track in speed colours, start and end markers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class HealthDayDetailTest {
    private StubServer server;
    private String token;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        // Each test signs in a new rider on a fresh server.
        token = Rides.signIn(server, "rider@example.org");
    }

    private static String text(HealthDayDetail d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private int color(int res) {
        return AppHost.app().getResources().getColor(res);
    }

    @Test
    public void theTodayRowOpensItsRideDrawnInSpeedColours() {
        // Seeds a ride today at 17:05 lasting 45 minutes, with 7.5 km, 200 kcal and three track
        // points given as latitude, longitude and speed.
        Rides.add(server, token, Rides.today(), "17:05:00", 45, 7.5, 200,
                new double[]{25.10, 121.60, 3}, new double[]{25.20, 121.64, 12}, new double[]{25.30, 121.62, 31});
        HomeActivity home = AppHost.launch(HomeActivity.class);
        AppHost.settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TodayFragment) {
                ((RecyclerView) f.getView().findViewById(R.id.tody_recyclerview)).getChildAt(0).performClick();
            }
        }
        HealthDayDetail detail = AppHost.followTo(HealthDayDetail.class);
        AppHost.idle();

        assertEquals("7.50", text(detail, R.id.tv_distance).trim());
        assertEquals("km", text(detail, R.id.tv_unit));
        assertEquals(new SimpleDateFormat("EEEE  MMMM d", Locale.US).format(new Date()), text(detail, R.id.tv_date));
        assertEquals("17:05", text(detail, R.id.tv_time).trim());
        assertEquals("00:45:00", text(detail, R.id.tv_duration));
        // 7.5 km over 0.75 h gives 10.00 km/h.
        assertEquals("10.00", text(detail, R.id.tv_avgspeed));
        assertEquals("km/h", text(detail, R.id.tv_avg_speed_unit));
        assertEquals("200.00", text(detail, R.id.tv_kcal));

        GoogleMap map = Rides.map(detail);
        // Each segment in two halves, each half in its end point's speed colour.
        List<Polyline> lines = map.getPolylines();
        // Three points make two segments, and each is split at its midpoint into two halves.
        assertEquals(4, lines.size());
        // Speeds 3, 12 and 31 fall in the bands below 5, 10 to 15 and 30 and above, which gives
        // colorAccent, speed_3 and speed_7.
        assertEquals(Arrays.asList(color(R.color.colorAccent), color(R.color.speed_3), color(R.color.speed_3),
                color(R.color.speed_7)), Arrays.asList(lines.get(0).getColor(), lines.get(1).getColor(),
                lines.get(2).getColor(), lines.get(3).getColor()));
        // The first segment splits at its midpoint, (25.10 + 25.20) / 2 = 25.15 and (121.60 +
        // 121.64) / 2 = 121.62.
        assertEquals(Arrays.asList(new LatLng(25.10, 121.60), new LatLng(25.15, 121.62)), lines.get(0).getPoints());
        assertEquals(Arrays.asList(new LatLng(25.15, 121.62), new LatLng(25.20, 121.64)), lines.get(1).getPoints());
        assertEquals(new LatLng(25.30, 121.62), lines.get(3).getPoints().get(1));

        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Start", markers.get(0).getTitle());
        assertEquals(new LatLng(25.10, 121.60), markers.get(0).getPosition());
        assertEquals(R.drawable.ic_map_start, markers.get(0).getIcon().getResourceId());
        assertEquals("End", markers.get(1).getTitle());
        assertEquals(new LatLng(25.30, 121.62), markers.get(1).getPosition());
        assertEquals(R.drawable.ic_map_placeholder, markers.get(1).getIcon().getResourceId());
        // The end marker is anchored at 0.8 of its height.
        assertEquals(0.8f, markers.get(1).getAnchorV(), 0);

        // Wider in latitude: the camera spans 25.10..25.30 at the middle longitude.
        LatLngBounds bounds = map.getLastCameraUpdate().getBounds();
        assertEquals(new LatLng(25.10, 121.62), bounds.southwest);
        assertEquals(new LatLng(25.30, 121.62), bounds.northeast);

        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /**
     * Builds an in-memory ride with a fixed start time and 12.345 kcal; track point i lies at
     * latitude 25 + 0.01·i, longitude 121, with speed speeds[i].
     */
    private static H00001Data.H00001DataListData ride(double km, long ms, double... speeds) {
        H00001Data.H00001DataListData d = new H00001Data.H00001DataListData();
        d.setStartTime("2020-03-05 09:30:00");
        d.setMileage(km);
        d.setElapsedTime(ms);
        d.setKcal(12.345);
        List<TrackBean> track = new ArrayList<>();
        for (int i = 0; i < speeds.length; i++) {
            TrackBean p = new TrackBean();
            p.setLat(25 + i * 0.01);
            p.setLng(121);
            p.setSpeed(speeds[i]);
            track.add(p);
        }
        d.setTrack(track);
        return d;
    }

    private HealthDayDetail open(H00001Data.H00001DataListData ride) {
        // The ride goes in as the serializable "data" extra, the same key a tapped row uses.
        Intent intent = new Intent(AppHost.app(), HealthDayDetail.class).putExtra("data", ride);
        HealthDayDetail detail = AppHost.launch(HealthDayDetail.class, intent);
        AppHost.idle();
        return detail;
    }

    @Test
    public void speedBandsMilesAndAOnePointTrack() {
        // Storing "ml" as the distance unit makes the page show miles.
        PreferencesUtil.saveUnitDistance(AppHost.app(), "ml");
        // 10 km over 3,600,000 ms (one hour) gives 10 km/h, which is 6.21 mph, and the speeds 4.9
        // to 30 touch each of the seven bands once.
        HealthDayDetail detail = open(ride(10, 3600000, 4.9, 5, 10, 15, 20, 25, 30));
        assertEquals("6.21", text(detail, R.id.tv_distance).trim());
        assertEquals("mile", text(detail, R.id.tv_unit));
        assertEquals("6.21", text(detail, R.id.tv_avgspeed));
        assertEquals("mph", text(detail, R.id.tv_avg_speed_unit));
        // 12.345 kcal is shown rounded to two decimals.
        assertEquals("12.35", text(detail, R.id.tv_kcal));
        int[] bands = {R.color.colorAccent, R.color.speed_2, R.color.speed_3, R.color.speed_4, R.color.speed_5,
                R.color.speed_6, R.color.speed_7};
        List<Polyline> lines = Rides.map(detail).getPolylines();
        // Seven points make six segments, so there are twelve halves.
        assertEquals(12, lines.size());
        for (int i = 0; i < 12; i++) {
            // Half i takes the colour of point (i + 1) / 2, so half 0 uses point 0, halves 1 and 2
            // use point 1, and half 11 uses point 6.
            assertEquals("half " + i, color(bands[(i + 1) / 2]), lines.get(i).getColor());
        }

        // One point: start and end markers on it, no line, no camera move.
        GoogleMap map = Rides.map(open(ride(0.1, 60000, 8)));
        assertEquals(0, map.getPolylines().size());
        assertEquals(2, map.getMarkers().size());
        assertEquals(map.getMarkers().get(0).getPosition(), map.getMarkers().get(1).getPosition());
        assertNull(map.getLastCameraUpdate());
    }
}
