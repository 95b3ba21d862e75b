package galvalio.app.android.flow.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import galvalio.app.android.AppHost;
import galvalio.app.android.entity.response.U00002Data;
import galvalio.app.android.flow.today.HomeActivity;
import galvalio.app.android.utils.PreferencesUtil;
import jh.app.android.basiclibrary.network.RequestManager;
import okhttp3.OkHttpClient;
import stubserver.Model;
import stubserver.StubServer;

/** The personal area's test helpers: a signed-in account, other phones' calls, no network, dialogs, row gestures. */
final class Personal {

    private Personal() {
    }

    /** An account on the server, logged in on the phone as LoginActivity leaves it. Returns its token. */
    static String signIn(StubServer server, String email, String password) {
        Model.User u = server.createUser(email, password);
        String token = server.issueToken(u.id);
        PreferencesUtil.saveUserId(AppHost.app(), u.id);
        PreferencesUtil.saveUserToken(AppHost.app(), token);
        PreferencesUtil.saveUserEmail(AppHost.app(), email);
        PreferencesUtil.saveTempPwd(AppHost.app(), password);
        return token;
    }

    /** A call made by another phone: a POST of json, or a GET of op with its query when json is null. */
    static JsonObject call(String token, String op, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StubServer.get().baseUrl() + "/app/" + op).openConnection();
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = c.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            return new JsonParser().parse(page(c.getInputStream())).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String page(String url) {
        try {
            return page(new URL(url).openStream());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String page(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    static boolean logsIn(String email, String password) {
        return "success".equals(call(null, "account/login?type=email&account=" + email + "&password=" + password,
                null).get("status").getAsString());
    }

    static void bind(String token, String serialNumber) {
        call(token, "bicycle/bind", "{\"serialNumber\":\"" + serialNumber + "\"}");
    }

    /** A second, named user who asked for the owner's bike and was let in. Returns that user's token. */
    static String secondUser(StubServer server, String ownerToken, String serialNumber, String email, String name) {
        Model.User u = server.createUser(email, "abc123");
        u.name = name;
        String token = server.issueToken(u.id);
        bind(token, serialNumber);
        for (Model.AuthRequest a : server.authRequests()) {
            call(ownerToken, "bicycle/authorization",
                    "{\"authorizationId\":\"" + a.authorizationId + "\",\"verdict\":\"agree\"}");
        }
        return token;
    }

    /** The bike as the bike list (U00002) hands it to the screens. */
    static U00002Data.U00002DataListData bike(String token, String serialNumber) {
        for (JsonElement e : call(token, "user/getBindBicycleList", "{}").getAsJsonObject("data").getAsJsonArray("list")) {
            U00002Data.U00002DataListData d = new Gson().fromJson(e, U00002Data.U00002DataListData.class);
            if (d.getSerialNumber().equals(serialNumber)) {
                return d;
            }
        }
        return null;
    }

    static ActivityController<HomeActivity> myTab() {
        return open(HomeActivity.class, new Intent(AppHost.app(), HomeActivity.class).putExtra("fragment", 2));
    }

    /** Starts an activity keeping its controller, so the test can leave it and come back to it. */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(AppHost.app(), cls) : intent);
        c.setup();
        AppHost.settle();
        return c;
    }

    /** The user comes back to the screen after the one on top of it closed. */
    static void comeBack(ActivityController<?> c) {
        c.pause().stop().restart().start().resume();
        AppHost.settle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        AppHost.settle();
    }

    /** Runs the steps with the phone offline: every request the app sends fails as without a network. */
    static void offline(Runnable steps) {
        try {
            Field client = RequestManager.class.getDeclaredField("client");
            client.setAccessible(true);
            RequestManager rm = RequestManager.getInstance(AppHost.app());
            Object online = client.get(rm);
            client.set(rm, new OkHttpClient.Builder().addInterceptor(chain -> {
                throw new IOException("offline");
            }).build());
            try {
                steps.run();
            } finally {
                client.set(rm, online);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void layOut(View v) {
        AppHost.idle();
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        AppHost.idle();
    }

    /** The row's view at a position, laid out as on screen. */
    static View row(RecyclerView list, int position) {
        layOut(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger on the row at position moves by dx (negative: left, 0: a tap) and lifts; the frames run. */
    static void drag(RecyclerView list, int position, int dx) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; dx != 0 && i <= 4; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y);
        }
        touch(list, MotionEvent.ACTION_UP, x + dx, y);
        AppHost.idleFor(300);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            list.getRootView().draw(canvas);
        }
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
