/*
 * Describes one smart tail light record: entryId, nickname, serialNumber and bmaBattery as
 * strings, plus a selection flag. B000014Data returns a list of these records. B000016Req carries
 * the same four string values, so one can be filled from a record field by field.
 */
package galvalio.app.android.entity;

import java.io.Serializable;

public class TailLightBean implements Serializable {
    private boolean checkbox;
    private String entryId;
    private String nickname;
    private String serialNumber;
    private String bmaBattery;

    public boolean isCheckbox() {
        return checkbox;
    }

    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    /**
     * The accessors are spelled NickName but the field is nickname, so getter-based and
     * field-based reflection see different property names.
     */
    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getBmaBattery() {
        return bmaBattery;
    }

    public void setBmaBattery(String bmaBattery) {
        this.bmaBattery = bmaBattery;
    }
}
