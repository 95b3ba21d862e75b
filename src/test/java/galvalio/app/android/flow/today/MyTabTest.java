/*
 * Checks the My tab of HomeActivity against data the StubServer holds: the profile name and head,
 * the bike cards with their backgrounds and names, the unread-message dot and the screen each menu
 * row opens. Each test first arranges users, bikes and messages on the server through Rides.post
 * or direct model edits, then opens HomeActivity straight on the My tab and reads its views.
 * AppHost.nextStarted() returns started intents in order, so each click is checked against the
 * next intent; tearDown ends the screens left open.
 */
package galvalio.app.android.flow.today;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.entity.response.U00002Data;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.flow.personal.AccountCenterActivity;
import galvalio.app.android.flow.personal.LanguageActivity;
import galvalio.app.android.flow.personal.PersonalAboutActivity;
import galvalio.app.android.flow.personal.PersonalBicycleActivity;
import galvalio.app.android.flow.personal.PersonalBluetoothActivity;
import galvalio.app.android.flow.personal.PersonalDataActivity;
import galvalio.app.android.flow.personal.PersonalFAQsActivity;
import galvalio.app.android.flow.personal.PersonalFaultDetectionActivity;
import galvalio.app.android.flow.personal.PersonalNotificationActivity;
import galvalio.app.android.flow.personal.PersonalNotificationCenterActivity;
import galvalio.app.android.flow.personal.PersonalPrivacyPolicyActivity;
import galvalio.app.android.flow.personal.PersonalTailLightActivity;
import galvalio.app.android.flow.personal.PersonalTermsConditionsActivity;
import galvalio.app.android.flow.personal.UnitsActivity;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.Model;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** H5: the My tab - profile from U00003, bike cards from U00002 with the add card, the unread dot, the menu rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class MyTabTest {
    /**
     * Server, rider token and rider model are set by setUp and shared by the helpers and both
     * tests.
     */
    private StubServer server;
    private String token;
    private Model.User rider;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        token = Rides.signIn(server, "rider@example.org");
        // The model object is edited in place by the tests, such as name, head and sex, before the
        // screen loads it.
        rider = server.userByEmail("rider@example.org");
    }

    @After
    public void tearDown() {
        // Each test starts many screens, and endScreens runs after every test to close them.
        AppHost.endScreens();
    }

    /**
     * Returns the view of the first MyFragment found, or fails the test if the tab was never
     * added.
     */
    private static View my(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no My tab");
    }

    private static HomeActivity openMy() {
        // The "fragment" extra set to MY_FRAGMENT makes HomeActivity open on the My tab instead of
        // Today.
        Intent intent = new Intent(AppHost.app(), HomeActivity.class).putExtra("fragment", HomeActivity.MY_FRAGMENT);
        HomeActivity home = AppHost.launch(HomeActivity.class, intent);
        AppHost.settle();
        return home;
    }

    /**
     * Reads the resource id a drawable was inflated from through its Robolectric shadow. It uses
     * the view background when background is true, otherwise the ImageView's drawable, which must
     * then be an ImageView.
     */
    private static int resId(View v, boolean background) {
        return shadowOf(background ? v.getBackground() : ((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * Class name of the next started intent's component; fails with a null pointer if no intent
     * was started.
     */
    private static String started() {
        return AppHost.nextStarted().getComponent().getClassName();
    }

    @Test
    public void profileCardsDotAndRows() {
        rider.name = "Rider One";
        rider.head = "/files/head.png";
        Model.User ann = server.createUser("ann@example.org", "abc123");
        String annToken = server.issueToken(ann.id);
        // Ann binds SN0002 first, so the rider's later bind of the same serial leaves an
        // authorization request on the server, the one read back as authRequests().get(0).
        Rides.post(server, annToken, "/app/bicycle/bind", "{\"serialNumber\":\"SN0002\"}");
        Rides.post(server, token, "/app/bicycle/bind", "{\"serialNumber\":\"SN0001\"}");
        Rides.post(server, token, "/app/bicycle/bind", "{\"serialNumber\":\"SN0002\"}");
        // Ann agrees: the rider becomes a secondary user of SN0002 and has an unread message.
        Rides.post(server, annToken, "/app/bicycle/authorization", "{\"authorizationId\":\""
                + server.authRequests().get(0).authorizationId + "\",\"verdict\":\"agree\"}");

        HomeActivity home = openMy();
        View my = my(home);
        assertEquals("Rider One", ((TextView) my.findViewById(R.id.tv_UserName)).getText().toString());
        // The relative head path is stored in preferences prefixed with the server's base URL.
        assertEquals(server.baseUrl() + "/files/head.png", PreferencesUtil.getUserHead(home));
        // The authorization leaves an unread message, which turns the dot on.
        assertEquals(View.VISIBLE, my.findViewById(R.id.iv_msg_dot).getVisibility());

        ViewPager pager = my.findViewById(R.id.viewPager);
        // Three pages: the owned SN0001, the shared SN0002 and the trailing add card.
        assertEquals(3, pager.getAdapter().getCount());
        int[] backgrounds = {R.drawable.card_user, R.drawable.card_sec_user, R.drawable.card_add_newbike};
        // A bike card's name is the brand prefix plus the serial. The add card hides its name
        // view, which the loop maps to null.
        String[] names = {"iMiró-SN0001", "iMiró-SN0002", null};
        View[] cards = new View[3];
        for (int i = 0; i < 3; i++) {
            // instantiateItem gives the page fragment whose view holds the card.
            cards[i] = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            assertEquals("card " + i, backgrounds[i], resId(cards[i].findViewById(R.id.cardView), true));
            TextView name = cards[i].findViewById(R.id.tv_card_Bicycle_Name);
            assertEquals(names[i], name.getVisibility() == View.VISIBLE ? name.getText().toString() : null);
        }
        cards[1].performClick();
        Intent bike = AppHost.nextStarted();
        assertEquals(PersonalBicycleActivity.class.getName(), bike.getComponent().getClassName());
        // The card passes its list item as the serializable "data" extra, so the bike screen gets
        // the SN0002 entry.
        assertEquals("SN0002", ((U00002Data.U00002DataListData) bike.getSerializableExtra("data")).getSerialNumber());
        cards[2].performClick();
        assertEquals(ChooseLinkingModeActivity.class.getName(), started());

        // Parallel to screens: the row at each index must start the activity at the same index,
        // and started() takes one intent per click in order.
        int[] rows = {R.id.iv_add, R.id.iv_message, R.id.personal_constraintLayout, R.id.cl_Account_Center,
                R.id.cl_Units, R.id.cl_Bluetooth, R.id.cl_TailLight, R.id.cl_Fault_Detection, R.id.cl_Notification,
                R.id.cl_Language, R.id.cl_Feedback_Help, R.id.cl_Terms_Conditions, R.id.cl_Privacy_Policy,
                R.id.cl_About};
        Class<?>[] screens = {ChooseLinkingModeActivity.class, PersonalNotificationCenterActivity.class,
                PersonalDataActivity.class, AccountCenterActivity.class, UnitsActivity.class,
                PersonalBluetoothActivity.class, PersonalTailLightActivity.class, PersonalFaultDetectionActivity.class,
                PersonalNotificationActivity.class, LanguageActivity.class, PersonalFAQsActivity.class,
                PersonalTermsConditionsActivity.class, PersonalPrivacyPolicyActivity.class, PersonalAboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void remarkNameDefaultHeadAndReadMessages() {
        rider.sex = "female";
        // Sex is set both on the server model and in preferences, since the avatar choice is
        // checked with no head image.
        PreferencesUtil.saveUserSex(AppHost.app(), "female");
        Rides.post(server, token, "/app/bicycle/bind", "{\"serialNumber\":\"SN0003\"}");
        Rides.post(server, token, "/app/bicycle/setRemarkName", "{\"serialNumber\":\"SN0003\",\"remarkName\":\"Blue\"}");
        // The only message is already read, so the dot stays hidden.
        server.addMessage(rider.id, "nor", "Hello", "Read already", null).isRead = 1;

        View my = my(openMy());
        // No head: the avatar of the rider's sex.
        assertEquals(R.drawable.ic_headshot_female, resId(my.findViewById(R.id.iv_head), false));
        assertEquals(View.GONE, my.findViewById(R.id.iv_msg_dot).getVisibility());
        ViewPager pager = my.findViewById(R.id.viewPager);
        // One bike plus the add card.
        assertEquals(2, pager.getAdapter().getCount());
        View card = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // A remark name replaces the serial after the brand prefix: "Blue" gives "iMiró-Blue".
        assertEquals("iMiró-Blue", ((TextView) card.findViewById(R.id.tv_card_Bicycle_Name)).getText().toString());
        assertEquals(R.drawable.card_user, resId(card.findViewById(R.id.cardView), true));
    }
}
