package galvalio.app.android.Bluetooth;

/**
 * CRC-16/MODBUS: register starts at 0xFFFF, reflected polynomial 0xA001, no final XOR.
 */
public class CRC16Modbus {

    private int crc = 0xFFFF;

    public CRC16Modbus() {
    }

    /**
     * Adds one byte (the low 8 bits of b).
     */
    public void update(int b) {
        crc ^= (b & 0xFF);
        for (int i = 0; i < 8; i++) {
            if ((crc & 1) != 0) {
                crc = (crc >>> 1) ^ 0xA001;
            } else {
                crc >>>= 1;
            }
        }
    }

    /**
     * The 16-bit register.
     */
    public long getValue() {
        return crc & 0xFFFF;
    }
}
