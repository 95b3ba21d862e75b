/*
 * Tests for the Health tab of HomeActivity. setUp seeds seven rides (two today, the rest spread
 * over 2019 and 2020), opens home, switches to the Health tab and keeps the HealthFragment's view.
 * The helpers read the totals line, list the times of the ride rows and tap a bar in the
 * horizontal strip. The tests check how the day, week, month and year buttons change the bars, the
 * totals and the rides listed below them.
 */
package galvalio.app.android.flow.today;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.flow.today.health.HealthDayDetail;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** H3: the Health tab's day, week, month and year bars from H00001 since 2018-01-01, their totals and rides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class HealthTest {
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;
    private View health;

    @Before
    public void setUp() {
        StubServer server = AppHost.fresh();
        String token = Rides.signIn(server, "rider@example.org");
        // The two rides today add up to 12.5 km in 75 minutes and 300 kcal, which is 10.00 km/h.
        Rides.add(server, token, Rides.today(), "08:00:00", 30, 5.0, 100, new double[]{25, 121, 10});
        Rides.add(server, token, Rides.today(), "17:00:00", 45, 7.5, 200, new double[]{25, 121, 10});
        Rides.add(server, token, "2019-06-01", "09:00:00", 20, 6, 60, new double[]{25, 121, 10});
        Rides.add(server, token, "2020-03-04", "09:00:00", 60, 20, 300, new double[]{25, 121, 10});
        Rides.add(server, token, "2020-03-05", "10:00:00", 30, 10, 150, new double[]{25, 121, 10});
        Rides.add(server, token, "2020-03-05", "18:00:00", 30, 2, 30, new double[]{25, 121, 10});
        Rides.add(server, token, "2020-04-10", "07:30:00", 20, 4, 40, new double[]{25, 121, 10});
        // The controller is kept so one test can replay the activity's lifecycle.
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        AppHost.settle();
        home.findViewById(R.id.rd_health).performClick();
        // The 1600 ms idle lets the Health data load and the bars draw.
        AppHost.idleFor(1600);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HealthFragment) {
                health = f.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) health.findViewById(id)).getText().toString();
    }

    private RecyclerView bars() {
        return health.findViewById(R.id.rv_sport_data);
    }

    /** Scrolls the strip to the bar at adapter position pos (the first real bar is 1) and taps it. */
    private View tapBar(int pos) {
        // The bar is scrolled into view first, because findViewHolderForAdapterPosition finds only
        // holders that are laid out.
        bars().scrollToPosition(pos);
        AppHost.idleFor(100);
        View bar = bars().findViewHolderForAdapterPosition(pos).itemView;
        bar.performClick();
        AppHost.idleFor(1000);
        return bar;
    }

    /**
     * Joins the date range, distance, duration, kcal and average speed with "|".
     */
    private String totals() {
        return text(R.id.tv_date_area) + "|" + text(R.id.tv_km) + "|" + text(R.id.tv_time) + "|" + text(R.id.tv_kcal)
                + "|" + text(R.id.tv_avgspeed);
    }

    private String rideTimes() {
        RecyclerView rides = health.findViewById(R.id.health_recyclerview);
        StringBuilder out = new StringBuilder();
        // Only the attached child rows are read, so the list order is what the screen shows.
        for (int i = 0; i < rides.getChildCount(); i++) {
            out.append(((TextView) rides.getChildAt(i).findViewById(R.id.tv_timer)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void todayByDefaultThenAChosenYear() {
        String todayTitle = new SimpleDateFormat("EEEE  MMMM d", Locale.US).format(new Date());
        // 5 + 7.5 = 12.5 km, 30 + 45 = 75 min, 100 + 200 = 300 kcal, and 12.5 / 1.25 h = 10.00
        // km/h.
        assertEquals(todayTitle + "|12.50|01:15:00|300.00|10.00", totals());
        // Rides are listed newest first.
        assertEquals("17:00 08:00", rideTimes());
        // The day button, which is the current period, is disabled.
        assertFalse(health.findViewById(R.id.bt_d).isEnabled());
        assertEquals(View.VISIBLE, bars().getVisibility());

        health.findViewById(R.id.bt_y).performClick();
        AppHost.idleFor(1000);
        String year = new SimpleDateFormat("yyyy").format(new Date());
        // The current year holds only today's two rides, so the year totals equal today's.
        assertEquals(year + "|12.50|01:15:00|300.00|10.00", totals());
        // With position 1 being 2018, position 3 is 2020.
        View bar2020 = tapBar(3);
        assertEquals("2020", ((TextView) bar2020.findViewById(R.id.tv_item)).getText().toString());
        // In 2020: 20 + 10 + 2 + 4 = 36 km, 60 + 30 + 30 + 20 = 140 min (02:20:00), 520 kcal, and
        // 36 / 2.333 h = 15.43 km/h.
        assertEquals("2020|36.00|02:20:00|520.00|15.43", totals());
        assertEquals("07:30 18:00 10:00 09:00", rideTimes());
    }

    @Test
    public void aRowOpensItsRideAfterTheBlankEdgeWasTappedAndTheTabCameBack() {
        // Position 0 is the blank edge before the first real bar.
        tapBar(0);
        // Replaying the lifecycle brings the tab back, and the rows must still be today's.
        screen.pause().stop().restart().start().resume();
        AppHost.settle();
        assertEquals("17:00 08:00", rideTimes());
        ((RecyclerView) health.findViewById(R.id.health_recyclerview)).getChildAt(0).performClick();
        // The row's started intent carries that ride as its "data" extra.
        assertEquals(Rides.today() + " 17:00:00", ((H00001Data.H00001DataListData) AppHost.nextStarted()
                .getSerializableExtra("data")).getStartTime());
    }

    @Test
    public void weeksMonthsBarsAndRows() {
        // Weeks run Sunday to Saturday from the Sunday next to 2018-01-01 (2017-12-31): 2020-03-01 is week 113.
        health.findViewById(R.id.bt_w).performClick();
        AppHost.idleFor(1000);
        // From 2017-12-31 to 2020-03-01 is 791 days, which is 113 weeks, so that week is bar index
        // 113 at adapter position 114.
        tapBar(114);
        // March 1 to 7 holds the 03-04 and 03-05 rides: 32 km, 120 min, 480 kcal, 16 km/h.
        assertEquals("March 1 - March 7|32.00|02:00:00|480.00|16.00", totals());

        health.findViewById(R.id.bt_m).performClick();
        AppHost.idleFor(1000);
        // With January 2018 at position 1, April 2020 is month 27 at position 28, March 2020 is at
        // 27 and February 2020 is at 26.
        tapBar(28);
        // 4 km in 20 minutes gives 12.00 km/h.
        assertEquals("April 2020|4.00|00:20:00|40.00|12.00", totals());
        View march = tapBar(27);
        assertEquals("Mar.", ((TextView) march.findViewById(R.id.tv_item)).getText().toString());
        assertEquals("March 2020|32.00|02:00:00|480.00|16.00", totals());
        // The tallest bar of the months is March 2020; April is an eighth of it; empty months have no bar.
        int marchHeight = march.findViewById(R.id.iv_item).getLayoutParams().height;
        // 4 km against March's 32 km makes April's bar one eighth as tall, within 1 pixel.
        assertEquals(marchHeight / 8.0, bars().findViewHolderForAdapterPosition(28).itemView
                .findViewById(R.id.iv_item).getLayoutParams().height, 1);
        assertEquals(View.INVISIBLE, bars().findViewHolderForAdapterPosition(26).itemView
                .findViewById(R.id.iv_item).getVisibility());

        // Rows: a date header on the first ride of each day; a row opens its own ride.
        RecyclerView rides = health.findViewById(R.id.health_recyclerview);
        // March's rows are newest first: two on 03-05, then one on 03-04.
        assertEquals("18:00 10:00 09:00", rideTimes());
        assertEquals(View.VISIBLE, rides.getChildAt(0).findViewById(R.id.tv_date).getVisibility());
        assertEquals("Thursday  March 5", ((TextView) rides.getChildAt(0).findViewById(R.id.tv_date)).getText());
        assertEquals(View.GONE, rides.getChildAt(1).findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.VISIBLE, rides.getChildAt(2).findViewById(R.id.tv_date).getVisibility());
        rides.getChildAt(2).performClick();
        Intent detail = AppHost.nextStarted();
        assertEquals(HealthDayDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("2020-03-04 09:00:00",
                ((H00001Data.H00001DataListData) detail.getSerializableExtra("data")).getStartTime());
    }
}
