// Stand-in for Agora RTM 1.x io.agora.rtm.RtmFileMessage: a file message (the app only receives these in listeners).
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
    private String fileName = "";
    private long size;
    private String mediaId = "";

    public RtmFileMessage() {
        setMessageType(RtmMessageType.FILE);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public String getMediaId() {
        return mediaId;
    }
}
