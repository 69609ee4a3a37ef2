// Stand-in for WeChat OpenSDK com.tencent.mm.opensdk.modelmsg.WXWebpageObject: a link to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && !webpageUrl.isEmpty() && webpageUrl.length() <= 10240;
    }
}
