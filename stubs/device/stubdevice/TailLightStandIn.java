/*
 * Stand-in for the bike's tail light ("iMiroLED<id>"), a Bluetooth LE device this machine does not have.
 * It keeps the last mode byte the app wrote and notifies it back.
 */
package stubdevice;

public class TailLightStandIn extends BleDeviceStandIn {
    public int mode = -1;

    public TailLightStandIn(String lightId) {
        super("AA:BB:CC:DD:EE:02", "iMiroLED" + lightId, "5405db60-38ba-11e4-8928-0002a5d5c51b",
                "449ca0e0-38ba-11e4-bca3-0002a5d5c51b", "449ca044-38ba-11e4-bca3-0002a5d5c51b");
    }

    @Override
    protected void onWrite(byte[] frame) {
        mode = frame[0];
        notifyApp(new byte[]{frame[0]});
    }
}
