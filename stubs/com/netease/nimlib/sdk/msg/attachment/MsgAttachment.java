// Stand-in for NetEase NIM's MsgAttachment: the content of a non-text message, stored as JSON.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
