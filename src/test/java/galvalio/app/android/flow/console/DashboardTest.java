package galvalio.app.android.flow.console;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.utils.PreferencesUtil;
import stubdevice.TailLightStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** C1 live dashboard, C2 front light and assist level, C3 back light, against the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private ConsoleRig rig;

    @Before
    public void setUp() {
        rig = new ConsoleRig().linked();
    }

    @Test
    public void theDashboardShowsTheMetersReadingEverySecond() {
        rig.meter.speed = 185;
        rig.meter.trip = 123;
        rig.meter.battery = 80;
        rig.meter.level = 2;
        rig.meter.light = 1;
        rig.open();
        rig.pairMeter();
        // One second lets the first reading arrive; values set before pairing show only then.
        AppHost.idleFor(1000);
        // The meter's speed of 185 is expected on screen as 19, and 252 below as 25.
        assertEquals("19", rig.text(R.id.tv_speed));
        assertEquals("km/h", rig.text(R.id.tv_speed_unit));
        assertEquals("80", rig.text(R.id.tv_battery));
        assertEquals(R.drawable.ic_dashboard_battery_g, rig.image(R.id.iv_battery));
        assertEquals(R.drawable.dashboard_mode_2, rig.image(R.id.iv_dashboard));
        assertEquals(R.drawable.ic_dashboard_frontlight_on, rig.image(R.id.iv_frontlight));
        assertEquals(R.drawable.ic_dashboard_bluetooth_on, rig.image(R.id.iv_bluetooth));

        rig.meter.speed = 252;
        // A change on the meter reaches the screen only at the next one-second reading.
        AppHost.idleFor(1000);
        assertEquals("25", rig.text(R.id.tv_speed));
    }

    @Test
    public void milesBatteryBandsAndADropThatEndsTheRide() {
        // With the distance unit set to ml, the same 185 is expected as 11, with mph as the unit.
        PreferencesUtil.saveUnitDistance(AppHost.app(), "ml");
        rig.meter.speed = 185;
        rig.meter.level = 1;
        rig.open();
        rig.pairMeter();
        AppHost.idleFor(1000);
        assertEquals("11", rig.text(R.id.tv_speed));
        assertEquals("mph", rig.text(R.id.tv_speed_unit));

        // Each pair is a battery value and its expected icon: 20 red, 21 and 50 orange, 51 green.
        // This checks both edges of the orange band.
        int[][] bands = {{20, R.drawable.ic_dashboard_battery_r}, {21, R.drawable.ic_dashboard_battery_o},
                {50, R.drawable.ic_dashboard_battery_o}, {51, R.drawable.ic_dashboard_battery_g}};
        for (int[] band : bands) {
            rig.meter.battery = band[0];
            AppHost.idleFor(1000);
            assertEquals(String.valueOf(band[0]), rig.text(R.id.tv_battery));
            assertEquals(band[1], rig.image(R.id.iv_battery));
        }
        // A reading of 0 while still connected leaves the last value, 51, on screen.
        rig.meter.battery = 0;
        AppHost.idleFor(1000);
        assertEquals("51", rig.text(R.id.tv_battery));

        // The same A-to-B ride as RideTest, so a ride is running when the meter drops.
        rig.startGps();
        rig.fix(25.0330, 121.5654);
        rig.tap(R.id.iv_animation_two);
        rig.seconds(1);
        rig.fix(25.0420, 121.5654);
        rig.seconds(10);
        // Dropping the link clears speed and battery and turns the bluetooth icon off. It also
        // ends the ride, returns the button to GO and uploads one journey.
        rig.meter.drop();
        AppHost.idle();
        assertEquals("00", rig.text(R.id.tv_speed));
        assertEquals("0", rig.text(R.id.tv_battery));
        assertEquals(R.drawable.ic_dashboard_bluetooth_off, rig.image(R.id.iv_bluetooth));
        assertEquals(R.drawable.btn_dashboard_go, rig.image(R.id.iv_animation_two));
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rig.server.journeys(rig.user.id).size() == 1;
            }
        });
    }

    @Test
    public void frontLightAndAssistLevelWriteTheirFramesAndTheScreenFollowsTheReply() {
        rig.meter.level = 1;
        rig.open();
        rig.pairMeter();
        AppHost.idleFor(1000);
        assertEquals(R.drawable.ic_dashboard_frontlight_off, rig.image(R.id.iv_frontlight));

        // The tap writes a frame at once, but the icon keeps its old state until the next reading
        // reports the light on.
        rig.tap(R.id.iv_frontlight);
        assertArrayEquals(frame("5A00A10101BFEDA5"), rig.meter.lastWritten());
        assertEquals(R.drawable.ic_dashboard_frontlight_off, rig.image(R.id.iv_frontlight));
        AppHost.idleFor(1000);
        assertEquals(R.drawable.ic_dashboard_frontlight_on, rig.image(R.id.iv_frontlight));

        // Next gear writes one frame at once and another 300 ms later. The level icon still shows
        // 1 until the reading a second on reports 2.
        rig.tap(R.id.iv_next_gear);
        assertArrayEquals(frame("5A001F01005B4CA5"), rig.meter.lastWritten());
        AppHost.idleFor(300);
        assertArrayEquals(frame("5A00A20102BE5DA5"), rig.meter.lastWritten());
        assertEquals(R.drawable.dashboard_mode_1, rig.image(R.id.iv_dashboard));
        AppHost.idleFor(1000);
        assertEquals(R.drawable.dashboard_mode_2, rig.image(R.id.iv_dashboard));

        // A ride-mode tap writes one frame after 300 ms. From level 2 the first tap leads to level
        // 0, and the second to level 1.
        rig.tap(R.id.iv_ride_mode);
        AppHost.idleFor(300);
        assertArrayEquals(frame("5A00A201007FDCA5"), rig.meter.lastWritten());
        AppHost.idleFor(1000);
        assertEquals(R.drawable.dashboard_mode_0, rig.image(R.id.iv_dashboard));
        rig.tap(R.id.iv_ride_mode);
        AppHost.idleFor(300);
        assertArrayEquals(frame("5A00A20101BF1DA5"), rig.meter.lastWritten());
        AppHost.idleFor(1000);
        assertEquals(R.drawable.dashboard_mode_1, rig.image(R.id.iv_dashboard));

        // A second front-light tap writes another frame and turns the icon off at the next
        // reading.
        rig.tap(R.id.iv_frontlight);
        assertArrayEquals(frame("5A00A101007F2CA5"), rig.meter.lastWritten());
        AppHost.idleFor(1000);
        assertEquals(R.drawable.ic_dashboard_frontlight_off, rig.image(R.id.iv_frontlight));
    }

    @Test
    public void theAssistLevelStaysWithinZeroToFiveAndFollowsOnlyTheMeter() {
        rig.open();
        rig.pairMeter();
        AppHost.idleFor(1000);
        // At the bottom, last gear leaves the meter at 0.
        rig.tap(R.id.iv_last_gear);
        AppHost.idleFor(1000);
        assertEquals(0, rig.meter.level);

        // Two taps 100 ms apart, before a new reading, raise the meter by one, not two: the level
        // follows the meter's reading, not the count of taps.
        rig.tap(R.id.iv_next_gear);
        AppHost.idleFor(100);
        rig.tap(R.id.iv_next_gear);
        AppHost.idleFor(1000);
        assertEquals(1, rig.meter.level);

        // Five more taps from 1 would reach 6, but the meter stays at 5.
        for (int i = 0; i < 5; i++) {
            rig.tap(R.id.iv_next_gear);
            AppHost.idleFor(1000);
        }
        assertEquals(5, rig.meter.level);
        assertEquals(R.drawable.dashboard_mode_5, rig.image(R.id.iv_dashboard));
        // At 5 the last write is the first of next gear's two frames, as at 514; the frame that
        // would follow 300 ms later is not written.
        assertArrayEquals(frame("5A001F01005B4CA5"), rig.meter.lastWritten());

        // Last gear from 5 writes one frame after 300 ms, and the icon reaches 4 at the next
        // reading.
        rig.tap(R.id.iv_last_gear);
        AppHost.idleFor(300);
        assertArrayEquals(frame("5A00A20104BCDDA5"), rig.meter.lastWritten());
        AppHost.idleFor(1000);
        assertEquals(R.drawable.dashboard_mode_4, rig.image(R.id.iv_dashboard));
    }

    @Test
    public void theBackLightModeIsWrittenAsOneByteAndTheIconFollows() {
        rig.open();
        TailLightStandIn light = rig.pairTailLight();
        rig.tap(R.id.iv_backlight);
        // Row 2 of the back-light list writes the single byte 3 and turns the icon on; row 5
        // writes 0 and turns it off.
        ConsoleRig.choose(2);
        assertArrayEquals(new byte[]{3}, light.lastWritten());
        assertEquals(R.drawable.ic_dashboard_backlight_on, rig.image(R.id.iv_backlight));

        rig.tap(R.id.iv_backlight);
        ConsoleRig.choose(5);
        assertArrayEquals(new byte[]{0}, light.lastWritten());
        assertEquals(R.drawable.ic_dashboard_backlight_off, rig.image(R.id.iv_backlight));
    }

    private static byte[] frame(String hex) {
        // Two hex digits per byte; an odd final digit is dropped by the halving. Java bytes are
        // signed, so a pair such as A5 (165) becomes -91 after the cast.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
