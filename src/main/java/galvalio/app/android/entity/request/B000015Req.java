/*
 * Names the light to remove only by its entryId, which is stored as given without checks.
 */
package galvalio.app.android.entity.request;

/**
 * Removes a tail light.
 */
public class B000015Req extends BasicReq {

    private String entryId;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
}
