/*
 * Wraps a single bicycle status object. The field is public, so it can be read or replaced without
 * the accessors.
 */
package galvalio.app.android.entity.response;

public class B00009Data extends BasicData {

    public B00009DataBicycleStatusData getBicycleStatus() {
        return bicycleStatus;
    }

    public void setBicycleStatus(B00009DataBicycleStatusData bicycleStatus) {
        this.bicycleStatus = bicycleStatus;
    }

    public B00009DataBicycleStatusData bicycleStatus;

}
