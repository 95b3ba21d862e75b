package galvalio.app.android;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part for the tests and the start class: the stub server, the app's activities launched as the
 * system would launch them, the main looper run until the network's replies have arrived.
 */
public final class AppHost {
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    private AppHost() {
    }

    /** The stub server on the port the build gives, emptied and seeded; the app's statics reset. */
    public static StubServer fresh() {
        StubServer server = StubServer.start(Integer.getInteger("stub.server.port", StubServer.DEFAULT_PORT));
        server.reset();
        controllers.clear();
        resetStatics();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches an activity of the app as the system does, through its whole start. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(app(), cls);
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        c.setup();
        idle();
        return c.get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /** The next intent the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Launches the next activity the app started, when it is one of the app's own; else null. */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        Intent intent = nextStarted();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        try {
            return launch((Class<Activity>) Class.forName(component.getClassName()), intent);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Follows started activities until one of cls is up; fails after the given number of launches. */
    public static <T extends Activity> T followTo(Class<T> cls) {
        for (int i = 0; i < 8; i++) {
            Activity a = follow();
            if (a == null) {
                await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return shadowOf(app()).peekNextStartedActivity() != null;
                    }
                });
                a = follow();
            }
            if (cls.isInstance(a)) {
                return cls.cast(a);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** Ends the screens the test left open through their lifecycle, newest first, as the phone does when the task closes. */
    public static void endScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).close();
            }
        }
        controllers.clear();
    }

    /** Finishes the lifecycle of every activity that called finish(). */
    public static void reapFinished() {
        for (ActivityController<?> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                controllers.remove(c);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until cond holds (network replies arrive on other threads); fails after 10 s. */
    public static void await(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (cond.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets pending network calls answer: runs the looper until nothing arrives for a while. */
    public static void settle() {
        try {
            for (int quiet = 0; quiet < 10; ) {
                boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
                idle();
                quiet = busy ? 0 : quiet + 1;
                Thread.sleep(30);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Sets a static field of one of the app's classes (they keep state between tests in one JVM). */
    public static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void resetStatics() {
        setStatic("galvalio.app.android.Bluetooth.MeterManager", "instance", null);
        setStatic("galvalio.app.android.Bluetooth.MeterManager", "tmpMainPageData", null);
        setStatic("galvalio.app.android.Bluetooth.BackLEDManager", "instance", null);
        setStatic("galvalio.app.android.flow.UiFlowController", "isRunning", false);
        setStatic("galvalio.app.android.flow.UiFlowController", "logoutTime", 0L);
        setStatic("galvalio.app.android.Bluetooth.ImiroBluetoothUtil", "bmaMeter", "");
        setStatic("galvalio.app.android.Bluetooth.ImiroBluetoothUtil", "bmaBattery", "");
        setStatic("galvalio.app.android.flow.console.ConsoleActivity", "LIGHT_CLICK_STATE", 0);
        setStatic("galvalio.app.android.flow.console.ConsoleActivity", "isClickLightState", false);
        setStatic("galvalio.app.android.flow.console.ConsoleActivity", "UTILS_MODE", 1);
        setStatic("galvalio.app.android.flow.splash.SplashActivity", "isBikeNotif", false);
        setStatic("jh.app.android.basiclibrary.application.AppManager", "instance", null);
        setStatic("galvalio.app.android.utils.PreferencesUtil", "appContext", null);
        for (String label : new String[]{"ButtonText", "LeftButtonText", "RightButtonText"}) {
            setStatic("galvalio.app.android.utils.DialogUtils", label, null);
        }
    }
}
