package galvalio.app.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back on the main thread every period until stopped. The first call comes one period
 * after start.
 */
public class TimerUtil {

    public interface TimerCallback {
        void onTime();
    }

    private final TimerCallback callback;
    private final int period;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (callback != null) {
                callback.onTime();
            }
            // The callback may have stopped the timer.
            if (running) {
                handler.postDelayed(this, period);
            }
        }
    };

    public TimerUtil(TimerCallback callback, int period) {
        this.callback = callback;
        this.period = period;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, period);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
