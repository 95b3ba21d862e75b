/*
 * Extends B00008Req with an upLoad flag, false until set, kept next to the inherited request
 * fields.
 */
package galvalio.app.android.entity;

import galvalio.app.android.entity.request.B00008Req;

public class TrickCacheBean extends B00008Req {

    private boolean upLoad;

    public boolean isUpLoad() {
        return upLoad;
    }

    public void setUpLoad(boolean upLoad) {
        this.upLoad = upLoad;
    }
}
