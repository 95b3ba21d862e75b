/*
 * Reports the caller's bind state for one bike, along with the remark name, the bmaMeter string
 * and a list of BmaBatteryBean entries. status is a plain string, so code compares it with the
 * BicycleStatusType values instead of switching on an enum.
 */
package galvalio.app.android.entity.response;

import galvalio.app.android.entity.BmaBatteryBean;

import java.util.List;

public class B00006Data extends BasicData {

    /** BicycleStatusType value */
    private String status;
    /** the caller's remark name */
    private String name;
    private String bmaMeter;
    /**
     * Null when the reply leaves it out, so check it before looping.
     */
    private List<BmaBatteryBean> bmaBatterys;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBmaMeter() {
        return bmaMeter;
    }

    public void setBmaMeter(String bmaMeter) {
        this.bmaMeter = bmaMeter;
    }

    public List<BmaBatteryBean> getBmaBatterys() {
        return bmaBatterys;
    }

    public void setBmaBatterys(List<BmaBatteryBean> bmaBatterys) {
        this.bmaBatterys = bmaBatterys;
    }
}
