// Stand-in for Agora RTM 1.x io.agora.rtm.RtmImageMessage: an image message (the app only receives these in listeners).
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
    private String fileName = "";
    private int width;
    private int height;

    public RtmImageMessage() {
        setMessageType(RtmMessageType.IMAGE);
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
