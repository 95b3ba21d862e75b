/*
 * Robolectric tests for the personal-section pages, run against a fresh StubServer. setUp signs in
 * one user, and each test either seeds that user's server-side fields before launching a page or
 * reads them back after the page saves. The helpers read displayed text by view id, from an
 * activity's decor view or from the Today fragment of a home screen, and join it into one
 * space-separated string so a single assertEquals checks several fields. Each test depends on
 * setUp running first, because server, token and user are replaced every time.
 */
package galvalio.app.android.flow.personal;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.flow.linking.FeedBackActivity;
import galvalio.app.android.flow.today.HomeActivity;
import galvalio.app.android.flow.today.TodayFragment;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.Model;
import stubserver.StubServer;

import static galvalio.app.android.flow.personal.Personal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P4 personal data, P10 units, P11 about, FAQ, terms and privacy, P12 notification settings and faults. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StubServer server;
    private String token;
    private Model.User user;

    @Before
    public void setUp() {
        // A new server per test keeps users, rides and messages from leaking between tests.
        server = AppHost.fresh();
        // The returned token authorises the direct Personal.call used to add a ride in the miles
        // test.
        token = Personal.signIn(server, "bob@example.org", "abc123");
        // This is the server's own model object, so tests assign its fields before launching a
        // page and read the same fields after a save.
        user = server.userByEmail("bob@example.org");
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void editTheProfileWithBirthdayUnitsAndPhoto() throws Exception {
        user.name = "Bob";
        user.birthday = "1990-05-03";
        user.height = 180;
        user.weight = 70;
        PersonalDataActivity page = AppHost.launch(PersonalDataActivity.class);
        AppHost.settle();
        List<Integer> fields = Arrays.asList(R.id.et_name, R.id.et_Brithday, R.id.et_height, R.id.et_weight);
        // Height and weight are shown with two decimals even though they were seeded as whole
        // numbers.
        assertEquals("Bob 1990-05-03 180.00 70.00", texts(page, fields));

        page.findViewById(R.id.et_Brithday).performClick();
        DatePickerDialog picker = (DatePickerDialog) Personal.dialog();
        // DatePicker months are zero-based, so 1 is February; 1988 is a leap year, so the 29th
        // exists and is shown as 1988-02-29.
        picker.updateDate(1988, 1, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        page.findViewById(R.id.tv_in).performClick();
        // Switching units converts the shown values: 180 cm / 2.54 = 70.866 gives 70.87 in, and 70
        // kg × 2.20462 = 154.32 lb.
        page.findViewById(R.id.tv_lb).performClick();
        ((EditText) page.findViewById(R.id.et_name)).setText("Bobby");
        assertEquals("Bobby 1988-02-29 70.87 154.32", texts(page, fields));

        page.findViewById(R.id.personal_constraintLayout).performClick();
        // Tapping the photo area opens a chooser dialog; bt_Two is the option that starts an
        // ACTION_PICK activity for a result.
        Personal.clickInDialog(R.id.bt_Two);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 64×48 JPEG is written to the cache directory so the page has a readable image at
        // the Uri returned as the pick result.
        File photo = new File(page.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        page.findViewById(R.id.iv_save).performClick();
        AppHost.settle();

        assertEquals("Bobby 1988-02-29 in lb", user.name + " " + user.birthday + " " + user.heightUnit + " " + user.weightUnit);
        // The server keeps metric values, and the 0.05 tolerance absorbs rounding through the
        // two-decimal display: 70.87 × 2.54 = 180.01 and 154.32 / 2.20462 = 69.998.
        assertEquals(180.0, user.height, 0.05);
        assertEquals(70.0, user.weight, 0.05);
        // user.head is the path of the stored upload, which must hold the photo's bytes.
        assertTrue(server.upload(user.head).bytes.length > 0);
        // The saved head preference is the server base URL followed by that path.
        assertEquals(server.baseUrl() + user.head, PreferencesUtil.getUserHead(page));
        // After saving, the page still shows the chosen imperial units.
        assertEquals("Bobby 1988-02-29 70.87 154.32", texts(page, fields));
    }

    @Test
    public void unitsSwitchAndSaveWhereTheDecimalSeparatorIsAComma() {
        Locale was = Locale.getDefault();
        // The German locale writes decimals with a comma, so every value the page formats on a
        // unit switch must still parse when it is saved.
        Locale.setDefault(Locale.GERMANY);
        try {
            user.name = "Bob";
            user.birthday = "1990-05-03";
            user.height = 180;
            user.weight = 70;
            PersonalDataActivity page = AppHost.launch(PersonalDataActivity.class);
            AppHost.settle();
            // Each value goes metric → imperial → metric in comma format before the save, and the
            // server must still end up with the original 180 and 70.
            for (int unit : new int[]{R.id.tv_in, R.id.tv_cm, R.id.tv_lb, R.id.tv_kg}) {
                page.findViewById(unit).performClick();
            }
            page.findViewById(R.id.iv_save).performClick();
            AppHost.settle();
            assertEquals(180.0, user.height, 0.05);
            assertEquals(70.0, user.weight, 0.05);
        } finally {
            // Restoring the default keeps the comma locale from affecting later tests in the same
            // JVM.
            Locale.setDefault(was);
        }
    }

    @Test
    public void doneTappedTwiceAfterSignUpOpensTheLinkingChooserOnce() {
        // The isRegister extra opens the page in its sign-up mode, where bt_done finishes
        // registration.
        PersonalDataActivity page = AppHost.launch(PersonalDataActivity.class,
                new Intent(AppHost.app(), PersonalDataActivity.class).putExtra("isRegister", true));
        ((EditText) page.findViewById(R.id.et_name)).setText("Bob");
        page.findViewById(R.id.et_Brithday).performClick();
        DatePickerDialog picker = (DatePickerDialog) Personal.dialog();
        // Month 4 is May because months are zero-based.
        picker.updateDate(1990, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        ((EditText) page.findViewById(R.id.et_height)).setText("180");
        ((EditText) page.findViewById(R.id.et_weight)).setText("70");
        page.findViewById(R.id.bt_done).performClick();
        // The second tap comes before any queued work has run; the test then requires exactly one
        // chooser start.
        page.findViewById(R.id.bt_done).performClick();
        AppHost.settle();
        // The extra 1500 ms lets delayed navigation run before the started intents are counted.
        AppHost.idleFor(1500);
        int choosers = 0;
        // Every started intent is drained, and only those aimed at ChooseLinkingModeActivity are
        // counted.
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            choosers += ChooseLinkingModeActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, choosers);
        // The entered name must have reached the server.
        assertEquals("Bob", user.name);
    }

    /**
     * Joins the texts of the given ids with single spaces and no leading space.
     */
    private static String texts(Activity a, List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : " ").append(text(root(a), id));
        }
        return sb.toString();
    }

    /** The Today tab's total, unit, average speed and unit, then the ride row's distance and unit. */
    private static String today(ActivityController<HomeActivity> home) {
        View v = null;
        // Keeps the view of the TodayFragment found among the home screen's fragments.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            v = f instanceof TodayFragment ? f.getView() : v;
        }
        // Row 0 of the Today list is the only ride these tests add.
        View ride = Personal.row((RecyclerView) v.findViewById(R.id.tody_recyclerview), 0);
        return text(v, R.id.tv_total) + " " + text(v, R.id.tv_total_unit) + " " + text(v, R.id.tv_avgspeed) + " "
                + text(v, R.id.tv_avg_speed_unit) + " " + text(ride, R.id.tv_mileage) + " " + text(ride, R.id.tv_unit);
    }

    @Test
    public void choosingMilesChangesTheDistancesAndSpeedsShown() {
        // The ride is dated today so that it appears on the Today tab.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 10 km between 08:00 and 08:30 gives an average speed of 20 km/h.
        Personal.call(token, "bicycle/addJourney", "{\"serialNumber\":\"SN0001\",\"startTime\":\"" + day
                + " 08:00:00\",\"endTime\":\"" + day + " 08:30:00\",\"mileage\":10.0,\"kcal\":100.0,\"track\":[]}");
        ActivityController<HomeActivity> home = Personal.open(HomeActivity.class, null);
        assertEquals("10.00 km 20.00 km/h 10.00 km", today(home));

        home.get().findViewById(R.id.rd_my).performClick();
        home.get().findViewById(R.id.cl_Units).performClick();
        UnitsActivity units = AppHost.followTo(UnitsActivity.class);
        units.findViewById(R.id.tv_ml).performClick();
        units.findViewById(R.id.iv_back).performClick();
        // comeBack returns home to the foreground so the Today tab redraws in the newly chosen
        // unit.
        Personal.comeBack(home);
        home.get().findViewById(R.id.rd_today).performClick();
        // 10 km × 0.621371 = 6.21 mile and 20 km/h × 0.621371 = 12.43 mph, on both the total and
        // the ride row.
        assertEquals("6.21 mile 12.43 mph 6.21 mile", today(home));
    }

    @Test
    public void aboutFaqsTermsAndPrivacy() {
        assertEquals("V 1.0.0", text(root(AppHost.launch(PersonalAboutActivity.class)), R.id.tv_version));

        PersonalFAQsActivity faqs = AppHost.launch(PersonalFAQsActivity.class);
        AppHost.settle();
        RecyclerView list = faqs.findViewById(R.id.rv_faqs);
        // Before any search, the list shows every FAQ the server holds.
        assertEquals(server.faqs().size(), list.getAdapter().getItemCount());
        ((EditText) faqs.findViewById(R.id.et_search)).setText("METER");
        TextView q = Personal.row(list, 0).findViewById(R.id.mTvText);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, ((Spanned) q.getText()).getSpans(0, q.length(), ForegroundColorSpan.class).length);
        ((EditText) faqs.findViewById(R.id.et_search)).setText("bluetooth");
        // Tapping the first row for "bluetooth" opens that FAQ's question and answer page.
        Personal.row(list, 0).findViewById(R.id.mLlItem).performClick();
        FAQActivity faq = AppHost.followTo(FAQActivity.class);
        assertEquals("Why can't the app find the meter?", text(root(faq), R.id.tv_q));
        assertTrue(text(root(faq), R.id.tv_a).contains("enable Bluetooth"));
        faqs.findViewById(R.id.bt_feedback).performClick();
        Intent feedback = AppHost.nextStarted();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback button opens FeedBackActivity with the int extra "state" set to 1.
        assertEquals(1, feedback.getIntExtra("state", 0));

        assertPage(PersonalTermsConditionsActivity.class, "termsConditions", "Terms and Conditions");
        assertPage(PersonalPrivacyPolicyActivity.class, "privacyPolicy", "Privacy Policy");
    }

    /**
     * Checks that the page's WebView loaded the server's /app/system/<path> URL with
     * language=en_US, and that the HTML fetched from that URL has the expected h1 title.
     */
    private void assertPage(Class<? extends Activity> page, String path, String title) {
        String url = shadowOf((WebView) AppHost.launch(page).findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/app/system/" + path + "?language=en_US", url);
        assertTrue(Personal.page(url).contains("<h1>" + title + "</h1>"));
    }

    @Test
    public void notificationSettingsReachTheServerAndComeBack() {
        // Seeding powerLevel as "close" must show as an unchecked switch, while the untouched
        // bicycleUse setting shows as checked.
        user.powerLevel = "close";
        PersonalNotificationActivity page = AppHost.launch(PersonalNotificationActivity.class);
        AppHost.settle();
        assertFalse(((SwitchCompat) page.findViewById(R.id.sw_power_level)).isChecked());
        assertTrue(((SwitchCompat) page.findViewById(R.id.sw_bicycle_use)).isChecked());
        // Toggling general sends all three settings, so the server ends with general closed and
        // the other two unchanged.
        page.findViewById(R.id.sw_general).performClick();
        AppHost.settle();
        assertEquals("close open close", user.powerLevel + " " + user.bicycleUse + " " + user.general);

        // Even with the local preference set to true, the relaunched page shows general unchecked,
        // following the server's "close" value.
        PreferencesUtil.saveNotificationGn(page, true);
        page = AppHost.launch(PersonalNotificationActivity.class);
        AppHost.settle();
        assertFalse(((SwitchCompat) page.findViewById(R.id.sw_general)).isChecked());
    }

    @Test
    public void faultDetectionWithAndWithoutATroubleMessageForMyBike() {
        // The saved serial number marks which bike is the user's own.
        PreferencesUtil.saveSerialNumber(AppHost.app(), "SN0001");
        // A trouble message for a different serial, SN0002, must give the no-fault text and no
        // dialog.
        server.addMessage(user.id, "trouble", "Fault", "Motor", Collections.singletonMap("serialNumber", "SN0002"));
        PersonalFaultDetectionActivity page = AppHost.launch(PersonalFaultDetectionActivity.class);
        AppHost.settle();
        assertEquals(page.getString(R.string.no_fault), text(root(page), R.id.tv_fault_state));
        assertNull(ShadowDialog.getLatestDialog());

        // A trouble message matching SN0001 switches the state text to the fault title and shows a
        // dialog with an OK button.
        server.addMessage(user.id, "trouble", "Fault", "Motor", Collections.singletonMap("serialNumber", "SN0001"));
        page = AppHost.launch(PersonalFaultDetectionActivity.class);
        AppHost.settle();
        assertEquals(page.getString(R.string.fault_title), text(root(page), R.id.tv_fault_state));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null);
    }
}
