/*
 * Drives the account center against the stub server while three other users ask to bind the
 * owner's SN0001. It checks that the app shows one authorization dialog at a time, and that OK and
 * Cancel reach the server as each requester's bind status. It also checks that a request made
 * after both answers still shows a dialog.
 */
package galvalio.app.android.application;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.flow.account.Steps;
import galvalio.app.android.flow.personal.AccountCenterActivity;
import stubserver.StubServer;

import static galvalio.app.android.flow.account.Steps.click;
import static galvalio.app.android.flow.account.Steps.dialog;
import static galvalio.app.android.flow.account.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** S10: the owner answers, one dialog each, the requests of others to use the bike. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Each test starts from an emptied, seeded server and reset app statics, so users, tokens
        // and bindings from another test do not exist.
        server = AppHost.fresh();
    }

    @After
    public void tearDown() {
        // Closes the screens left open, newest first, so the account center does not keep running
        // into the next test.
        AppHost.endScreens();
    }

    /** A user of another phone who asks to use SN0001; returns the token. */
    private String requester(String email) {
        // The request goes straight to the server with the requester's own token, as from another
        // phone, not through the app under test.
        String token = server.issueToken(server.createUser(email, "ride2024").id);
        Steps.call(server, "bicycle/bind", token, "{\"serialNumber\":\"SN0001\"}");
        return token;
    }

    private static String status(StubServer server, String token) {
        // Reads data.status of the bind check made with the given requester's token, e.g.
        // secondaryUserBinded once the owner has pressed OK for that requester.
        return Steps.call(server, "bicycle/checkBindStatus", token, "{\"serialNumber\":\"SN0001\"}")
                .getAsJsonObject("data").get("status").getAsString();
    }

    private static Dialog awaitDialog(final String content) {
        // Runs the main looper until a dialog with exactly this content is up; fails after 10 s.
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog() != null && content.equals(text(dialog(), R.id.tv_dialog_content));
            }
        });
        return dialog();
    }

    @Test
    public void theOwnerAnswersEachRequestAndTheAnswerReachesTheRequester() {
        // The owner binds first, so ann and bob are both pending before the account center opens.
        String owner = Steps.loggedIn(server, "owner@example.org", "ride2024");
        Steps.call(server, "bicycle/bind", owner, "{\"serialNumber\":\"SN0001\"}");
        String ann = requester("ann@example.org");
        String bob = requester("bob@example.org");
        AppHost.launch(AccountCenterActivity.class);

        AppHost.idleFor(5000);
        Dialog first = awaitDialog("ann@example.org asks to use your bike");
        assertEquals("Authorization", text(first, R.id.tv_dialog_title));
        // Another 10 s with the replies in must not put bob's dialog over ann's unanswered one, so
        // the count stays at 1.
        AppHost.idleFor(10000);
        Steps.awaitReplies();
        assertEquals(1, Steps.dialogsShown());
        // Bob's dialog is awaited only after ann's is answered, so it shows that the next request
        // waits for the previous answer.
        click(first, R.id.bt_ok);
        Dialog second = awaitDialog("bob@example.org asks to use your bike");
        click(second, R.id.bt_cancel);
        Steps.awaitReplies();
        assertNull(dialog());
        assertEquals("secondaryUserBinded", status(server, ann));
        assertEquals("secondaryUserRefuse", status(server, bob));

        // With both answered, more time brings no repeated dialog, so the count stays at 2 until
        // carl asks.
        AppHost.idleFor(10000);
        Steps.awaitReplies();
        assertEquals(2, Steps.dialogsShown());
        requester("carl@example.org");
        AppHost.idleFor(10000);
        awaitDialog("carl@example.org asks to use your bike");
    }
}
