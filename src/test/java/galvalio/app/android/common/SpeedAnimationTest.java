/*
 * Plays the speed animation on a bare needle view for every offset from ZERO to THIRTY. For each
 * it checks that the drawable set is one-shot and ends on its last frame, and it checks which
 * drawable two of the offsets use. Offsets outside that range must leave the needle's background
 * unchanged.
 */
package galvalio.app.android.common;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.test.TestActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speed needle: each offset 0..30 plays its frames once on the needle's background; others leave it. */
@RunWith(RobolectricTestRunner.class)
public class SpeedAnimationTest {

    @Test
    public void everyOffsetPlaysItsFramesOnceAndStopsOnTheLast() {
        AppHost.fresh();
        TestActivity activity = AppHost.launch(TestActivity.class);
        ImageView needle = new ImageView(activity);
        // The needle is made the activity's content so it sits in a window while the animation
        // runs.
        activity.setContentView(needle);
        SpeedAnimation speed = new SpeedAnimation(activity, needle);
        for (int offset = SpeedConfigurationClass.ZERO; offset <= SpeedConfigurationClass.THIRTY; offset++) {
            speed.start(offset);
            AnimationDrawable frames = (AnimationDrawable) needle.getBackground();
            // start sets the needle's background to the same AnimationDrawable it keeps in its
            // animation field.
            assertSame(speed.animation, frames);
            assertTrue("offset " + offset, frames.isOneShot());
            // A single frame is shown at once; more frames run.
            assertEquals("offset " + offset, frames.getNumberOfFrames() > 1, frames.isRunning());
            // Advancing the looper 60 ms per frame must be enough to bring each animation to its
            // last frame.
            AppHost.idleFor(60L * frames.getNumberOfFrames());
            assertSame(frames.getFrame(frames.getNumberOfFrames() - 1), frames.getCurrent());
        }
        speed.start(SpeedConfigurationClass.NINE);
        // Offset NINE uses the view_speed_clockwise_ten drawable, and TWENTY_EIGHT the
        // view_speed_clockwise_forty_seven one.
        assertEquals(R.drawable.view_speed_clockwise_ten, shadowOf(needle.getBackground()).getCreatedFromResId());
        speed.start(SpeedConfigurationClass.TWENTY_EIGHT);
        assertEquals(R.drawable.view_speed_clockwise_forty_seven,
                shadowOf(needle.getBackground()).getCreatedFromResId());

        Drawable before = needle.getBackground();
        // THIRTY_ONE and -1 both lie outside ZERO..THIRTY and must not replace the background set
        // by NINE... TWENTY_EIGHT before them.
        speed.start(SpeedConfigurationClass.THIRTY_ONE);
        speed.start(-1);
        assertSame(before, needle.getBackground());
    }
}
