/*
 * Robolectric tests for the notification center and the unread dot on the My tab. setUp signs in
 * an owner and keeps the token and user id, and each test puts messages on the stub server before
 * opening HomeActivity on the My tab. The Home controller is kept in a field: openCenter taps the
 * message icon, and close presses back and runs comeBack on Home. dot() can then read the
 * refreshed dot after each visit. The tests check the rows, dialogs and toasts, and the server's
 * messages and links.
 */
package galvalio.app.android.flow.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.today.HomeActivity;
import stubserver.Model;
import stubserver.StubServer;

import static galvalio.app.android.flow.personal.Personal.row;
import static galvalio.app.android.flow.personal.Personal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P9 notification center and the My tab's dot. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    private StubServer server;
    private String token;
    private String userId;
    /**
     * Set by each test before dot, openCenter or close is used; null until then.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        server = AppHost.fresh();
        token = Personal.signIn(server, "owner@example.org", "abc123");
        userId = server.userByEmail("owner@example.org").id;
    }

    private int dot() {
        return home.get().findViewById(R.id.iv_msg_dot).getVisibility();
    }

    private PersonalNotificationCenterActivity openCenter() {
        home.get().findViewById(R.id.iv_message).performClick();
        PersonalNotificationCenterActivity center = AppHost.followTo(PersonalNotificationCenterActivity.class);
        AppHost.settle();
        return center;
    }

    /**
     * Back from the center, then Home runs pause through resume, which refreshes the dot.
     */
    private void close(PersonalNotificationCenterActivity center) {
        center.findViewById(R.id.iv_back).performClick();
        Personal.comeBack(home);
    }

    @Test
    public void anAuthorizationIsAnsweredFromItsMessageAndAnotherIsDeleted() {
        // The owner binds the bike, and Carol then binds the same bike with her own token. No one
        // agrees automatically, unlike secondUser, so the owner gets an authorization request
        // message.
        Personal.bind(token, "SN0001");
        Model.User carol = server.createUser("carol@example.org", "abc123");
        carol.name = "Carol";
        Personal.bind(server.issueToken(carol.id), "SN0001");
        // A plain "nor" message, which sits above the request in the list.
        server.addMessage(userId, "nor", "News", "Hello", null);
        home = Personal.myTab();
        assertEquals(View.VISIBLE, dot());

        PersonalNotificationCenterActivity center = openCenter();
        RecyclerView list = center.findViewById(R.id.rv);
        assertEquals("News", text(row(list, 0), R.id.tv_title));
        assertEquals("Authorization request", text(row(list, 1), R.id.tv_title));
        // Tapping the request (dx 0) opens a dialog naming Carol; OK agrees, which adds her link
        // and marks the row read.
        Personal.drag(list, 1, 0);
        assertEquals("Carol " + center.getString(R.string.applyfor),
                text(Personal.dialog().getWindow().getDecorView(), R.id.tv_dialog_content));
        Personal.clickInDialog(R.id.bt_ok);
        assertEquals(2, server.links("SN0001").size());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_Unread).getVisibility());

        // Swipe-deleting "News" leaves the request, which the server stores as read, so the dot
        // goes away.
        Personal.drag(list, 0, -400);
        row(list, 0).findViewById(R.id.tvDelete).performClick();
        AppHost.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, server.messages(userId).size());
        assertEquals(1, server.messages(userId).get(0).isRead);
        close(center);
        assertEquals(View.GONE, dot());
    }

    @Test
    public void manyMessagesPageInAndAreReadAllThenDeletedAllWithTheDotFollowing() {
        // 25 messages, more than the first page of 20.
        for (int i = 1; i <= 25; i++) {
            server.addMessage(userId, "nor", "News " + i, "Text " + i, null);
        }
        home = Personal.myTab();
        assertEquals(View.VISIBLE, dot());
        PersonalNotificationCenterActivity center = openCenter();
        RecyclerView list = center.findViewById(R.id.rv);
        assertEquals(20, list.getAdapter().getItemCount());
        Personal.layOut(list);
        // The scroll to the end happens offline, so the page request fails and the list stays at
        // 20.
        Personal.offline(() -> {
            list.scrollBy(0, 100000);
            AppHost.settle();
        });
        assertEquals(20, list.getAdapter().getItemCount());
        // Back online, scrolling up and then to the end again retries the page: 25 rows.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        AppHost.settle();
        assertEquals(25, list.getAdapter().getItemCount());

        // The edit menu's first button marks everything read, with a toast, and every server
        // message has isRead 1.
        center.findViewById(R.id.iv_edit).performClick();
        Personal.clickInDialog(R.id.bt_One);
        assertEquals(center.getString(R.string.readAll), ShadowToast.getTextOfLatestToast());
        for (Model.Message m : server.messages(userId)) {
            assertEquals(1, m.isRead);
        }
        close(center);
        assertEquals(View.GONE, dot());

        // A message added while Home is behind brings the dot back once Home resumes.
        server.addMessage(userId, "nor", "Later", "Text", null);
        Personal.comeBack(home);
        assertEquals(View.VISIBLE, dot());

        center = openCenter();
        // The edit menu's second button deletes all messages, both in the list and on the server.
        center.findViewById(R.id.iv_edit).performClick();
        Personal.clickInDialog(R.id.bt_Two);
        assertEquals(0, ((RecyclerView) center.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertTrue(server.messages(userId).isEmpty());
        close(center);
        assertEquals(View.GONE, dot());
    }
}
