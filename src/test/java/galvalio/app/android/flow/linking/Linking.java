package galvalio.app.android.flow.linking;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import galvalio.app.android.AppHost;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** What the linking tests share: accounts, the other side's server calls, the link status screen, dialogs. */
final class Linking {
    private Linking() {
    }

    /** Makes an account on the server and returns its token. */
    static String account(StubServer server, String email) {
        return server.issueToken(server.createUser(email, "abc123").id);
    }

    /** Makes an account and logs the app in with it, as the login saves it. */
    static String login(StubServer server, String email) {
        String token = account(server, email);
        PreferencesUtil.saveUserToken(AppHost.app(), token);
        PreferencesUtil.saveUserId(AppHost.app(), server.userIdOfToken(token));
        PreferencesUtil.saveUserEmail(AppHost.app(), email);
        return token;
    }

    /** A POST of another phone (the owner's) to the server; returns the reply's status. */
    static String post(StubServer server, String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setRequestProperty("token", token);
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = c.getInputStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            assertTrue(body, body.contains("\"success\""));
            return body;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The link status screen of a serial number, with its controller for resuming. */
    static ActivityController<MainUserLinkingSuccessfulActivity> status(String serialNumber) {
        Intent i = new Intent(AppHost.app(), MainUserLinkingSuccessfulActivity.class)
                .putExtra("serialNumber", serialNumber);
        ActivityController<MainUserLinkingSuccessfulActivity> c =
                Robolectric.buildActivity(MainUserLinkingSuccessfulActivity.class, i).setup();
        AppHost.settle();
        return c;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void click(Dialog d, int id) {
        View v = d.findViewById(id);
        v.performClick();
        AppHost.idle();
    }
}
