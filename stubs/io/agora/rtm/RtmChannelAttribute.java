// Stand-in for Agora RTM 1.x io.agora.rtm.RtmChannelAttribute: one channel attribute.
package io.agora.rtm;

public class RtmChannelAttribute {
    private String key;
    private String value;
    private String lastUpdateUserId;
    private long lastUpdateTs;

    public RtmChannelAttribute() {
    }

    public RtmChannelAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Nothing in this stub ever sets lastUpdateUserId or lastUpdateTs, so they stay null and 0.
     * The RTM SDK instead fills them in on channel attributes it returns from the server.
     */
    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public long getLastUpdateTs() {
        return lastUpdateTs;
    }
}
