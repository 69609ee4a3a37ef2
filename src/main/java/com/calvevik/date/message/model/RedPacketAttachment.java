/*
 * Custom attachment whose type code is chosen by the caller at construction. It carries room,
 * session, user and red-packet fields as public members. parseData and packData share the same
 * keys, with the optional user object written only when set and read only when present.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.date.main.live.bean.UserSubInfo;

public class RedPacketAttachment extends CustomAttachment {
    public RedPacketAttachment(int redPacketType) {
        super(redPacketType);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Checking containsKey keeps user null when the payload has no user entry, which matches
        // packData omitting the key for a null user.
        if (data.containsKey("user")) {
            user = data.getObject("user", UserSubInfo.class);
        }

        // rid, type, coin and num use getInteger and are unboxed into int fields, so these keys
        // must be present. The string fields become null when absent.
        rid = data.getInteger("rid");
        name = data.getString("name");
        unique_id = data.getString("unique_id");
        uid = data.getString("uid");
        rp_id = data.getString("rp_id");
        sessionId = data.getString("sessionId");
        sessionType = data.getString("sessionType");
        anchor_name = data.getString("anchor_name");
        anchor_uid = data.getString("anchor_uid");

        // mRedPacketType is filled only from the payload's type key; the constructor argument goes
        // to the base class, not to this field.
        mRedPacketType = data.getInteger("type");
        coin = data.getInteger("coin");
        num = data.getInteger("num");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("rid", rid);
        data.put("sessionType", sessionType);
        data.put("sessionId", sessionId);
        data.put("num", num);
        data.put("name", name);
        data.put("unique_id", unique_id);
        data.put("uid", uid);
        data.put("rp_id", rp_id);

        data.put("type", mRedPacketType);
        data.put("coin", coin);

        data.put("anchor_name", anchor_name);
        data.put("anchor_uid", anchor_uid);

        if (user != null) {
            data.put("user", JsonUtils.toJson(user));
        }
        return data;
    }

    public int rid;
    public String sessionType;
    public String sessionId;
    public int num;
    public String name;
    public String unique_id;
    public String uid;
    public int mRedPacketType;
    public int coin;
    public String rp_id;
    public UserSubInfo user;
    public String anchor_name;
    public String anchor_uid;

    @Override
    public String toString() {
        return "RedPacketAttachment{" +
                "rid=" + rid +
                ", name='" + name + '\'' +
                ", unique_id='" + unique_id + '\'' +
                ", uid='" + uid + '\'' +
                ", mRedPacketType=" + mRedPacketType +
                ", coin=" + coin +
                ", rp_id='" + rp_id + '\'' +
                ", type=" + type +
                '}';
    }
}
