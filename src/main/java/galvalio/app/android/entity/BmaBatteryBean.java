package galvalio.app.android.entity;

import java.io.Serializable;

/**
 * The battery value is kept as a string as set; no parsing or range check happens here.
 */
public class BmaBatteryBean implements Serializable {
    private String bmaBattery;
    private String nickname;

    public String getBmaBattery() {
        return bmaBattery;
    }

    public void setBmaBattery(String bmaBattery) {
        this.bmaBattery = bmaBattery;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
