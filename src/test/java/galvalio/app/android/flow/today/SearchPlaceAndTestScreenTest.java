/*
 * Covers two screens. SearchPlaceActivity edits one of two static place strings held on
 * NavigateActivity, chosen by the "searchType" extra, and writes the typed text back when Back is
 * tapped. TestActivity starts and stops the frame animation on its image's background. setUp seeds
 * both statics before each test, since they outlive activities and would otherwise carry over
 * between tests.
 */
package galvalio.app.android.flow.today;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.today.navigate.NavigateActivity;
import galvalio.app.android.flow.today.navigate.SearchPlaceActivity;
import galvalio.app.android.test.TestActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** H6: the place search screen keeps what was typed for its field; the test screen runs its frame animation. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaceAndTestScreenTest {

    @Before
    public void setUp() {
        AppHost.fresh();
        // Static fields: each test resets them, so earlier values cannot leak in.
        NavigateActivity.from_str = "Taipei";
        NavigateActivity.where_to_str = "Keelung";
    }

    /**
     * "from" edits from_str and "to" edits where_to_str, each with its own hint.
     */
    private static SearchPlaceActivity search(String type) {
        return AppHost.launch(SearchPlaceActivity.class,
                new Intent(AppHost.app(), SearchPlaceActivity.class).putExtra("searchType", type));
    }

    @Test
    public void searchFieldsKeepTheirTexts() {
        SearchPlaceActivity from = search("from");
        EditText field = from.findViewById(R.id.et_search);
        assertEquals("From", field.getHint().toString());
        assertEquals("Taipei", field.getText().toString());
        // The clear icon is shown only while the field has text; clearing hides it and typing
        // shows it again.
        assertEquals(View.VISIBLE, from.findViewById(R.id.iv_clear).getVisibility());
        from.findViewById(R.id.iv_clear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, from.findViewById(R.id.iv_clear).getVisibility());
        field.setText("Taipei 101");
        assertEquals(View.VISIBLE, from.findViewById(R.id.iv_clear).getVisibility());
        // Back finishes the screen and saves the field into the static for its own type only;
        // where_to_str keeps "Keelung".
        from.findViewById(R.id.iv_back).performClick();
        assertTrue(from.isFinishing());
        assertEquals("Taipei 101", NavigateActivity.from_str);
        assertEquals("Keelung", NavigateActivity.where_to_str);

        SearchPlaceActivity to = search("to");
        field = to.findViewById(R.id.et_search);
        assertEquals("Where to?", field.getHint().toString());
        assertEquals("Keelung", field.getText().toString());
        field.setText("Hualien");
        to.findViewById(R.id.iv_back).performClick();
        assertEquals("Hualien", NavigateActivity.where_to_str);
        assertEquals("Taipei 101", NavigateActivity.from_str);
    }

    @Test
    public void testScreenStartsAndStopsItsAnimation() {
        TestActivity test = AppHost.launch(TestActivity.class);
        // The background inflates as an AnimationDrawable that is idle until Start is tapped.
        AnimationDrawable frames = (AnimationDrawable) test.findViewById(R.id.iv_animation).getBackground();
        assertFalse(frames.isRunning());
        test.findViewById(R.id.start).performClick();
        assertTrue(frames.isRunning());
        test.findViewById(R.id.stop).performClick();
        assertFalse(frames.isRunning());
    }
}
