/*
 * Shared set-up for the home tests in this package: a signed-in account saved in preferences,
 * rides posted to the StubServer over real HTTP, and the GoogleMap behind a map fragment. signIn
 * must run before add or post, since both send the token it returns. post fails the test when the
 * reply lacks "success", so a rejected set-up step shows up at once instead of as a later wrong
 * value.
 */
package galvalio.app.android.flow.today;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import galvalio.app.android.AppHost;
import galvalio.app.android.R;
import galvalio.app.android.utils.PreferencesUtil;
import stubserver.StubServer;

/** Set-up for the home tests: a signed-in rider and rides stored on the server as the console's B00008 does. */
final class Rides {
    /**
     * Static helpers only; no instances.
     */
    private Rides() {
    }

    /** Makes an account, saves its token and id as a sign-in does; returns the token. */
    static String signIn(StubServer server, String email) {
        // Every account gets the same password, "abc123".
        String id = server.createUser(email, "abc123").id;
        String token = server.issueToken(id);
        PreferencesUtil.saveUserToken(AppHost.app(), token);
        PreferencesUtil.saveUserId(AppHost.app(), id);
        PreferencesUtil.saveUserEmail(AppHost.app(), email);
        return token;
    }

    /**
     * The date in the JVM's default time zone, in the form the server's start times use, so rides
     * added with it count as today.
     */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A ride starting at day + " " + time, lasting minutes, along points {lat, lng, speed}. */
    static void add(StubServer server, String token, String day, String time, int minutes, double km, double kcal,
                    double[]... points) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date start = f.parse(day + " " + time);
            String end = f.format(new Date(start.getTime() + minutes * 60000L));
            StringBuilder track = new StringBuilder();
            for (double[] p : points) {
                // Commas go only between objects, since the builder is empty before the first
                // point.
                track.append(track.length() == 0 ? "" : ",").append("{\"lat\":").append(p[0]).append(",\"lng\":")
                        .append(p[1]).append(",\"speed\":").append(p[2])
                        .append(",\"electricity\":80,\"status\":\"use\",\"time\":").append(start.getTime()).append('}');
            }
            post(server, token, "/app/bicycle/addJourney", "{\"serialNumber\":\"SN0001\",\"startTime\":\"" + day + " "
                    + time + "\",\"endTime\":\"" + end + "\",\"mileage\":" + km + ",\"kcal\":" + kcal + ",\"track\":["
                    + track + "]}");
        } catch (java.text.ParseException e) {
            // A malformed day or time is turned into an unchecked exception that fails the test.
            throw new RuntimeException(e);
        }
    }

    /** Posts a JSON body with the token as the app does; returns the reply. */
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
            // The "\A" delimiter reads the whole body as one token. An empty body gives "", which
            // then fails the success check.
            Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            String reply = in.hasNext() ? in.next() : "";
            in.close();
            if (!reply.contains("\"success\"")) {
                throw new AssertionError(path + ": " + reply);
            }
            return reply;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The stand-in map of the SupportMapFragment with id map, in the given fragment manager's activity. */
    static GoogleMap map(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-slot array, because the anonymous callback can only write to an effectively final
        // local.
        final GoogleMap[] out = new GoogleMap[1];
        ((SupportMapFragment) f).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                out[0] = googleMap;
            }
        });
        // Running pending tasks delivers onMapReady. Without it out[0] would still be null on
        // return.
        AppHost.idle();
        return out[0];
    }
}
