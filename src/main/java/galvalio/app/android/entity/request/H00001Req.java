/*
 * Both bounds are plain strings in the same pattern. This class checks neither their format nor
 * that the start date comes before the end date.
 */
package galvalio.app.android.entity.request;

/**
 * Reads the rides in a date range.
 */
public class H00001Req extends BasicReq {

    /** yyyy-MM-dd */
    private String startDate;
    /** yyyy-MM-dd */
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
