/*
 * Stand-in for the Facebook SDK (com.facebook.ProfileTracker).
 * Tracks from construction until stopTracking(): each tracker is kept in a static list of weak references,
 * and the stand-in LoginManager posts profile changes to the live ones on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<WeakReference<ProfileTracker>> TRACKERS = new ArrayList<>();

    public ProfileTracker() {
        synchronized (TRACKERS) {
            TRACKERS.add(new WeakReference<>(this));
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        synchronized (TRACKERS) {
            Iterator<WeakReference<ProfileTracker>> it = TRACKERS.iterator();
            while (it.hasNext()) {
                if (it.next().get() == this) {
                    it.remove();
                }
            }
        }
    }

    /** Posts onCurrentProfileChanged to every tracker still alive now (used by LoginManager). */
    public static void postProfileChanged(final Profile oldProfile, final Profile currentProfile) {
        final List<ProfileTracker> live = new ArrayList<>();
        synchronized (TRACKERS) {
            Iterator<WeakReference<ProfileTracker>> it = TRACKERS.iterator();
            while (it.hasNext()) {
                ProfileTracker tracker = it.next().get();
                if (tracker == null) {
                    it.remove();
                } else {
                    live.add(tracker);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ProfileTracker tracker : live) {
                    tracker.onCurrentProfileChanged(oldProfile, currentProfile);
                }
            }
        });
    }
}
