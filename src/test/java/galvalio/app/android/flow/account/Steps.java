package galvalio.app.android.flow.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.utils.PreferencesUtil;
import jh.app.android.basiclibrary.network.RequestManager;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the account screens, and the set-up calls a test makes to the stub server. */
public final class Steps {

    private Steps() {
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        AppHost.idle();
    }

    /** Types the code into the validation screen's digit boxes and presses continue. */
    public static void enterCode(Activity validation, String code) {
        ((EditText) ((ViewGroup) validation.findViewById(R.id.verify_code_view)).getChildAt(1)).setText(code);
        click(validation, R.id.bt_continue);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the looper until the latest toast reads text (a network reply toasts it). */
    public static void awaitToast(final String text) {
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void awaitToken() {
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PreferencesUtil.getUserToken(AppHost.app()).isEmpty();
            }
        });
    }

    /** Runs the looper until every request the app sent has been answered and its reply handled. */
    public static void awaitReplies() {
        try {
            java.lang.reflect.Field f = RequestManager.class.getDeclaredField("client");
            f.setAccessible(true);
            final okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) f.get(RequestManager.getInstance(AppHost.app()));
            AppHost.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return client.dispatcher().runningCallsCount() == 0;
                }
            });
            AppHost.idle();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The latest dialog, when one is showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static int dialogsShown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Runs the screen the caller started for a result (typing into it and pressing its button), and hands its result back. */
    public static void answer(Activity caller, Class<? extends Activity> screen, String typed) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity a = Robolectric.buildActivity(screen, started.intent).setup().get();
        if (typed != null) {
            ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < root.getChildCount(); i++) {
                View v = root.getChildAt(i);
                if (v instanceof EditText) {
                    ((EditText) v).setText(typed);
                } else if (v instanceof Button) {
                    v.performClick();
                }
            }
        }
        shadowOf(caller).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        AppHost.idle();
    }

    /** Logs a user in as the app does: token, user id and e-mail saved. Returns the token. */
    public static String loggedIn(StubServer server, String email, String password) {
        String id = server.createUser(email, password).id;
        String token = server.issueToken(id);
        PreferencesUtil.saveUserToken(AppHost.app(), token);
        PreferencesUtil.saveUserId(AppHost.app(), id);
        PreferencesUtil.saveUserEmail(AppHost.app(), email);
        return token;
    }

    /** A POST to the stub server as another phone would send it (set-up and checks). */
    public static JsonObject call(StubServer server, String op, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/app/" + op).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setRequestProperty("language", "en_US");
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return new JsonParser().parse(body).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
