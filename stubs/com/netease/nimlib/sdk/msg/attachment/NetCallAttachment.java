// Stand-in for NetEase NIM's NetCallAttachment: a call record message (the app uses it for local tips).
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class NetCallAttachment implements MsgAttachment {
    private final int type;

    private NetCallAttachment(NetCallAttachmentBuilder b) {
        this.type = b.type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("type", type).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class NetCallAttachmentBuilder {
        private int type;

        public NetCallAttachmentBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public NetCallAttachment build() {
            return new NetCallAttachment(this);
        }
    }
}
