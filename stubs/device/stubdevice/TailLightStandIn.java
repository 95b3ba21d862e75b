/*
 * Stand-in for the bike's tail light ("iMiroLED<id>"), a Bluetooth LE device this machine does not have.
 * It keeps the last mode byte the app wrote and notifies it back a moment later (posted to the main looper).
 */
package stubdevice;

import android.os.Handler;
import android.os.Looper;

public class TailLightStandIn extends BleDeviceStandIn {
    public int mode = -1;

    public TailLightStandIn(String lightId) {
        super("AA:BB:CC:DD:EE:02", "iMiroLED" + lightId, "5405db60-38ba-11e4-8928-0002a5d5c51b",
                "449ca0e0-38ba-11e4-bca3-0002a5d5c51b", "449ca044-38ba-11e4-bca3-0002a5d5c51b");
    }

    @Override
    protected void onWrite(byte[] frame) {
        mode = frame[0];
        final byte[] reply = {frame[0]};
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyApp(reply);
            }
        });
    }
}
