/*
 * Builds the extra fields attached to an outgoing message's vendor push: the session type value,
 * the peer or team id under sessionID, and three vendor-specific blocks. The first block's deep
 * link and the second block's action parameters carry the same sessionID and sessionType keys.
 * MixPushActivity reads these back, and NimMixPushHandler turns them into a session extra.
 * getPushContent returns null for every message.
 */
package com.calvevik.date.message.mixpush;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装第三方推送附加字段
 */
public class PushPayloadBuilder implements PushPayloadProvider {

    @Override
    public Map<String, Object> buildPushPayload(IMMessage message) {
        return buildPayload(message);
    }

    private Map<String, Object> buildPayload(IMMessage message) {
        if (message == null) {
            return null;
        }
        Map<String, Object> payload = new HashMap<>();
        int type = message.getSessionType().getValue();
        payload.put("sessionType", type);

        // Team messages use the session id and P2P messages use the sender's account. Other
        // session types keep an empty id, which is left out of sessionID but is still written into
        // the vendor blocks.
        String id = "";
        if (message.getSessionType() == SessionTypeEnum.Team) {
            id = message.getSessionId();
        } else if (message.getSessionType() == SessionTypeEnum.P2P) {
            id = message.getFromAccount();
        }
        if (!TextUtils.isEmpty(id)) {
            payload.put("sessionID", id);
        }
        putHuaweiField(payload, type, id);
        putOppoField(payload, type, id);
        putVivoField(payload, type, id);
        return payload;
    }

    private void putHuaweiField(Map<String, Object> payload, int type, String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With id u1 and type 0, the query becomes sessionID=u1&sessionType=0; the id is inserted
        // without URL encoding. toUri then renders the whole intent as an intent-scheme string.
        intent.setData(Uri.parse(String.format("pushscheme://com.huawei.codelabpush/deeplink?sessionID=%s&sessionType=%s", id, type)));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String uri = intent.toUri(Intent.URI_INTENT_SCHEME);

        JSONObject clickAction = new JSONObject();
        JSONObject hwField = new JSONObject();
        // If building the JSON throws, the whole block is skipped, because the payload put is
        // inside the try.
        try {
            clickAction.putOpt("type", 1).putOpt("intent", uri);
            hwField.putOpt("click_action", clickAction);
            payload.put("hwField", hwField);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void putOppoField(Map<String, Object> payload, int type, String id) {
        Map<String, Object> oppoField = new HashMap<>();
        oppoField.put("click_action_type", 1);
        oppoField.put("click_action_activity", "com.oppo.codelabpush.intent.action.calvevik");

        JSONObject oppoParam = new JSONObject();
        try {
            oppoParam.putOpt("sessionID", id);
            oppoParam.putOpt("sessionType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // action_parameters is stored as a JSON string, not as an object. If putOpt fails,
        // whatever was already put is still sent.
        oppoField.put("action_parameters", oppoParam.toString());
        payload.put("oppoField", oppoField);
    }

    /**
     * vivo离线推送参数定制
     */
    private void putVivoField(Map<String, Object> payload, int type, String id) {
        Map<String, Object> vivoField = new HashMap<>();
        vivoField.put("classification", 1);
        payload.put("vivoField", vivoField);
    }

    @Override
    public String getPushContent(IMMessage message) {
        return null;
    }
}
