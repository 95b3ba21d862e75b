package jh.app.android.basiclibrary.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of created activities: pushed in onCreate, removed in onDestroy.
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The most recently added activity that is not finishing; if every stacked activity is
     * finishing, the last one added. Null when the stack is empty.
     */
    public Activity currentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return activityStack.get(activityStack.size() - 1);
    }

    /**
     * The most recently added instance of cls, or null.
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every instance of cls and takes it off the stack at once.
     */
    public void finishActivity(Class<?> cls) {
        List<Activity> copy = new ArrayList<>(activityStack);
        for (Activity activity : copy) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * Finishes and removes every activity, then starts cls in a new, cleared task.
     */
    public void reStartApp(Context ctx, Application app, Class<?> cls) {
        List<Activity> copy = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : copy) {
            activity.finish();
        }
        Context context = app != null ? app : ctx;
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
