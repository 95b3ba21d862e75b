/*
 * Describes one Bluetooth device entry: its display name, serial number, bmaMeter and bmaBattery
 * readings, a free-form ext string and a selection flag. The readings stay raw strings, with no
 * parsing or range check here. The class implements Serializable, so every field type must stay
 * serializable for an instance to be written whole.
 */
package galvalio.app.android.entity;

import java.io.Serializable;

public class BluetoothBean implements Serializable {
    /**
     * Selection flag, false until set; it belongs to the bean only, since B000012Req carries just
     * the two readings.
     */
    private boolean checkbox;
    private String deviceName;
    private String serialNumber;
    private String bmaMeter;
    private String bmaBattery;
    private String ext;

    public boolean isCheckbox() {
        return checkbox;
    }

    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getBmaMeter() {
        return bmaMeter;
    }

    public void setBmaMeter(String bmaMeter) {
        this.bmaMeter = bmaMeter;
    }

    public String getBmaBattery() {
        return bmaBattery;
    }

    public void setBmaBattery(String bmaBattery) {
        this.bmaBattery = bmaBattery;
    }


    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
