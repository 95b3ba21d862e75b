/*
 * Stand-in for the bike's meter ("Tophmi_<id>"), a Bluetooth LE device this machine does not have. Its state
 * (speed in 0.1 km/h, trip in 0.1 km, battery %, assist level 0..5, light 0/1) answers the app's 8-byte command
 * frames: 0x1F reads the 28-byte main page (sent as 20 + 8 bytes), 0xA2 sets the level, 0xA1 the light.
 */
package stubdevice;

import java.util.Arrays;

public class MeterStandIn extends BleDeviceStandIn {
    public int speed;
    public int trip;
    public int battery = 80;
    public int level;
    public int light;

    public MeterStandIn(String meterId) {
        super("AA:BB:CC:DD:EE:01", "Tophmi_" + meterId, "4e300001-a2bb-dc65-33c2-e43536bccb9e",
                "4e3000a1-a2bb-dc65-33c2-e43536bccb9e", "4e3000a2-a2bb-dc65-33c2-e43536bccb9e");
    }

    @Override
    protected void onWrite(byte[] frame) {
        int api = frame[2] & 0xFF;
        int param = frame[4] & 0xFF;
        if (api == 0x1F) {
            byte[] page = new byte[28];
            put(page, 0, 4, 0x5B001F15L);
            put(page, 4, 2, speed);
            put(page, 6, 2, speed);
            put(page, 8, 2, trip);
            put(page, 10, 3, trip);
            put(page, 20, 1, battery);
            put(page, 23, 1, level);
            put(page, 24, 1, light);
            put(page, 25, 2, crc(page, 25));
            page[27] = (byte) 0xA5;
            notifyApp(Arrays.copyOfRange(page, 0, 20));
            notifyApp(Arrays.copyOfRange(page, 20, 28));
            return;
        }
        if (api == 0xA2) {
            level = param;
        } else if (api == 0xA1) {
            light = param;
        }
        byte[] ack = {0x5B, 0x00, (byte) api, 0x01, (byte) param, 0, 0, (byte) 0xA5};
        put(ack, 5, 2, crc(ack, 5));
        notifyApp(ack);
    }

    private static void put(byte[] b, int at, int len, long value) {
        for (int i = len - 1; i >= 0; i--) {
            b[at + i] = (byte) value;
            value >>= 8;
        }
    }

    /** CRC-16/MODBUS of the first n bytes. */
    private static int crc(byte[] b, int n) {
        int reg = 0xFFFF;
        for (int i = 0; i < n; i++) {
            reg ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                reg = (reg & 1) != 0 ? (reg >>> 1) ^ 0xA001 : reg >>> 1;
            }
        }
        return reg;
    }
}
