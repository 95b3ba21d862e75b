/*
 * Robolectric test that builds a two-row tail-light list in a test activity and drives its swipe
 * handling by feeding made-up motion events straight into the list's onTouchEvent. Every
 * item-action callback is logged as a string in calls. swipe plays one drag on a row, then steps
 * the release scroll frame by frame. Each check reads the row layout's scrollX, which is 0 when
 * closed and the edit plus delete widths when open. The single test's steps build on the row state
 * the previous step left.
 */
package galvalio.app.android.common;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.entity.TailLightBean;
import galvalio.app.android.test.TestActivity;

import static org.junit.Assert.assertEquals;

/** The tail-light list row swipe: a left swipe past half the buttons opens them, a short one closes, a tap clicks. */
@RunWith(RobolectricTestRunner.class)
public class TailLightRecyclerViewTest {
    /**
     * Rebuilt in setUp for each test.
     */
    private TailLightRecyclerView list;
    /**
     * Callback log in firing order; the last assertion compares the whole sequence, so any extra
     * or missing callback fails.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.fresh();
        Activity activity = AppHost.launch(TestActivity.class);
        List<TailLightBean> lights = new ArrayList<>();
        // Two rows, so the test can open one row and then touch the other.
        for (String id : new String[]{"L1", "L2"}) {
            TailLightBean b = new TailLightBean();
            b.setNickName("Rear " + id);
            b.setSerialNumber("SN0001");
            b.setBmaBattery(id);
            lights.add(b);
        }
        list = new TailLightRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TailLightAdapter(lights, activity));
        list.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void OnItemTop(int pos) {
                calls.add("top " + pos);
            }

            @Override
            public void OnItemEdit(int pos) {
                calls.add("edit " + pos);
            }

            @Override
            public void OnItemDelete(int pos) {
                calls.add("delete " + pos);
            }

            @Override
            public void OnItemClick(int i) {
                calls.add("click " + i);
            }
        });
        activity.setContentView(list);
        // Lets layout run, so getChildAt returns rows and the button widths are non-zero.
        AppHost.idleFor(100);
    }

    private View row(int i) {
        // The row's sliding layout, whose scrollX shows how far the buttons are open.
        return list.getChildAt(i).findViewById(R.id.llLayout);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        list.onTouchEvent(e);
        // The event came from obtain's pool, so it goes back once the list has handled it.
        e.recycle();
    }

    /** A horizontal drag on row i from x0 to x1, then the release animation. */
    private void swipe(int i, float x0, float x1) {
        // Five pixels below the row's top keeps every event of the drag inside row i.
        float y = list.getChildAt(i).getTop() + 5;
        touch(MotionEvent.ACTION_DOWN, x0, y);
        // A midway move gives the list two move steps rather than a single jump.
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(MotionEvent.ACTION_MOVE, x1, y);
        touch(MotionEvent.ACTION_UP, x1, y);
        // Twenty 16 ms frames, with computeScroll called by hand each frame to advance the settle
        // scroll that a drawing pass would otherwise drive.
        for (int f = 0; f < 20; f++) {
            AppHost.idleFor(16);
            list.computeScroll();
        }
    }

    @Test
    public void swipeOpensTheButtonsOfOneRow() {
        // Total button width; the open threshold is half of it.
        int buttons = row(1).findViewById(R.id.tvEdit).getWidth() + row(1).findViewById(R.id.tvDelete).getWidth();
        // Zero widths would mean layout never ran, and every threshold below would collapse.
        assertEquals(true, buttons > 0);

        // Less than half the buttons: back to closed.
        swipe(1, 300, 300 - buttons / 2f + 10);
        assertEquals(0, row(1).getScrollX());
        // Past half: opens fully on the buttons.
        swipe(1, 300, 300 - buttons / 2f - 10);
        assertEquals(buttons, row(1).getScrollX());
        // Logs "delete 1" and closes the row.
        row(1).findViewById(R.id.tvDelete).performClick();
        assertEquals(0, row(1).getScrollX());

        // Further than the buttons: stops at them; a touch while open only closes the row.
        swipe(0, 310, 10);
        assertEquals(buttons, row(0).getScrollX());
        // A down on row 1 while row 0 is open; the expected log has no click here, so this touch
        // only closes row 0.
        touch(MotionEvent.ACTION_DOWN, 50, list.getChildAt(1).getTop() + 5);
        for (int f = 0; f < 20; f++) {
            AppHost.idleFor(16);
            list.computeScroll();
        }
        assertEquals(0, row(0).getScrollX());
        // Reopens row 0 so its edit button can be clicked, logging "edit 0".
        swipe(0, 310, 10);
        row(0).findViewById(R.id.tvEdit).performClick();

        // A tap without a swipe is a click on that row.
        swipe(1, 100, 100);
        assertEquals(Arrays.asList("delete 1", "edit 0", "click 1"), calls);
    }
}
