// Stand-in for WeChat OpenSDK com.tencent.mm.opensdk.modelmsg.WXMediaMessage: a message to share.
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    final boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs()
                && (thumbData == null || thumbData.length <= 64 * 1024)
                && (title == null || title.length() <= 512)
                && (description == null || description.length() <= 1024);
    }
}
