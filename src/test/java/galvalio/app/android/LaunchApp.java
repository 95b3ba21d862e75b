package galvalio.app.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galvalio.app.android.flow.splash.LandingActivity;
import galvalio.app.android.flow.splash.SplashActivity;

/**
 * The start: Robolectric is the host. It creates ImiroApplication from the manifest, launches the launcher
 * activity and then does the phone's part, launching each screen the app starts and printing it with its
 * visible texts, until the landing page (no account is saved on a fresh start).
 * Run: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() {
        AppHost.fresh();
        Activity screen = AppHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        print(screen);
        for (int step = 0; step < 20 && !(screen instanceof LandingActivity); step++) {
            AppHost.idleFor(500);
            Activity next = AppHost.follow();
            if (next != null) {
                screen = next;
                print(screen);
            }
        }
    }

    private static void print(Activity a) {
        System.out.println("SCREEN " + a.getClass().getSimpleName() + " "
                + AppHost.texts(a.getWindow().getDecorView()));
    }
}
