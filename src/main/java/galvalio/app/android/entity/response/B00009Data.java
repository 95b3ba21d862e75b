package galvalio.app.android.entity.response;

public class B00009Data extends BasicData {

    public B00009DataBicycleStatusData getBicycleStatus() {
        return bicycleStatus;
    }

    public void setBicycleStatus(B00009DataBicycleStatusData bicycleStatus) {
        this.bicycleStatus = bicycleStatus;
    }

    /**
     * The field is public, so it can be changed without going through the setter.
     */
    public B00009DataBicycleStatusData bicycleStatus;

}
