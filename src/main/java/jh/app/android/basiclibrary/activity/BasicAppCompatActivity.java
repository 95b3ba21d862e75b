package jh.app.android.basiclibrary.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import jh.app.android.basiclibrary.application.AppManager;

/**
 * Base screen. onCreate pushes the screen on the AppManager stack, then runs getIntentParams,
 * beforeLayout, initLayout and prepareData in that order, then registers with EventBus.
 */
public abstract class BasicAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push comes before initLayout, because some layouts look themselves up in the stack.
        AppManager.getAppManager().addActivity(this);
        getIntentParams();
        beforeLayout();
        initLayout();
        prepareData();
        registerEventBus();
    }

    /**
     * Reads the extras. Runs before the layout exists.
     */
    protected abstract void getIntentParams();

    /**
     * Runs before setContentView. Empty by default.
     */
    protected void beforeLayout() {
    }

    /**
     * setContentView and view lookup.
     */
    protected abstract void initLayout();

    /**
     * Loads the data of the screen.
     */
    protected abstract void prepareData();

    @Override
    protected void onDestroy() {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    private void registerEventBus() {
        EventBus bus = EventBus.getDefault();
        // EventBus throws for a class without any @Subscribe method, so such classes are skipped.
        if (!bus.isRegistered(this) && hasSubscribeMethod(getClass())) {
            bus.register(this);
        }
    }

    private static boolean hasSubscribeMethod(Class<?> clazz) {
        Class<?> c = clazz;
        while (c != null && c != BasicAppCompatActivity.class) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
            c = c.getSuperclass();
        }
        return false;
    }
}
