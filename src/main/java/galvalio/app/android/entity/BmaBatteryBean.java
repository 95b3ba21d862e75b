/*
 * Pairs a bmaBattery value with a nickname, both raw strings. It implements Serializable, so
 * instances can be written with Java object serialization.
 */
package galvalio.app.android.entity;

import java.io.Serializable;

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
