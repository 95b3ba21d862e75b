package galvalio.app.android.entity.request;

/**
 * The request of A000011: cancels a third-party account link.
 */
public class A00011Req extends BasicReq {

    /** OtherWayLoginEnum value */
    private String channel;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
