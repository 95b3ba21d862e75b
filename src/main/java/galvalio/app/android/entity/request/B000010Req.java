package galvalio.app.android.entity.request;

import java.util.List;

/**
 * Removes secondary users from every bike the caller owns.
 */
public class B000010Req extends BasicReq {

    private List<String> userIds;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
