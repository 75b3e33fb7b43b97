package android.support.af.ia.e;

/**
 * Channel and sub-channel as the channel server assigns them.
 */
public class ChannelData {
    private String channel;
    private String subCh;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubCh() {
        return subCh;
    }

    public void setSubCh(String subCh) {
        this.subCh = subCh;
    }
}
