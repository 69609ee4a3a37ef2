// Stand-in for Agora RTM 1.x io.agora.rtm.RtmMessage: a text or raw message.
package io.agora.rtm;

public class RtmMessage {
    private String text = "";
    private byte[] rawMessage;
    private int messageType = RtmMessageType.TEXT;
    private long serverReceivedTs;
    private boolean offlineMessage;

    protected RtmMessage() {
    }

    public static RtmMessage createMessage() {
        return new RtmMessage();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public byte[] getRawMessage() {
        return rawMessage;
    }

    public void setRawMessage(byte[] rawMessage) {
        this.rawMessage = rawMessage;
        this.messageType = RtmMessageType.RAW;
    }

    public int getMessageType() {
        return messageType;
    }

    protected void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    void setServerReceivedTs(long ts) {
        this.serverReceivedTs = ts;
    }

    /**
     * Always false in this stub, as nothing sets it; the SDK gives true for a message stored while
     * the receiver was offline.
     */
    public boolean isOfflineMessage() {
        return offlineMessage;
    }

    RtmMessage copy() {
        RtmMessage m = new RtmMessage();
        m.text = text;
        m.rawMessage = rawMessage == null ? null : rawMessage.clone();
        m.messageType = messageType;
        return m;
    }
}
