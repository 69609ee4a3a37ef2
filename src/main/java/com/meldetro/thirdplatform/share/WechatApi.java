/*
 * Wraps the WeChat OpenSDK handle so that login, pay and share each build their OpenSDK request
 * and send it through one IWXAPI. The constructor registers a non-empty appId at once, and canSend
 * gates every send on a live handle, a successful registration and an installed WeChat app. Shares
 * go through send, which stamps a transaction id and picks the scene. release detaches the handle,
 * and after that every call returns false.
 */
package com.meldetro.thirdplatform.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * WeChat login, pay and share over the OpenSDK. Each call returns false when the request could
 * not be handed to WeChat (not installed, not registered, or a bad request); results come back
 * through the WeChat entry activities to {@link PayRecordManager}'s callback.
 */
public class WechatApi {

    /** Share to a chat. */
    public static final int SCENE_SESSION = SendMessageToWX.Req.WXSceneSession;
    /** Share to Moments. */
    public static final int SCENE_TIMELINE = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * This is the byte limit that compress aims for when it builds a thumbnail.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    private IWXAPI api;
    private boolean registered;

    /**
     * When appId is null or empty the handle is still created but stays unregistered, so every
     * send fails until registerApp succeeds.
     */
    WechatApi(Context context, String appId, boolean checkSignature) {
        api = WXAPIFactory.createWXAPI(context, appId, checkSignature);
        if (appId != null && !appId.isEmpty()) {
            registered = api.registerApp(appId);
        }
    }

    /**
     * A failed registration also clears an earlier success, because the result overwrites the
     * registered flag.
     */
    public boolean registerApp(String appId) {
        if (api == null || appId == null || appId.isEmpty()) {
            return false;
        }
        registered = api.registerApp(appId);
        return registered;
    }

    public boolean isWechatInstalled() {
        return api != null && api.isWXAppInstalled();
    }

    public boolean sendAuthRequest(String scope, String state) {
        if (!canSend()) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        return api.sendReq(req);
    }

    public boolean pay(WxPayRequest request) {
        // isComplete checks the seven signed fields but not extData, which may be null.
        if (!canSend() || request == null || !request.isComplete()) {
            return false;
        }
        PayReq req = new PayReq();
        req.appId = request.appId;
        req.partnerId = request.partnerId;
        req.prepayId = request.prepayId;
        req.packageValue = request.packageValue;
        req.nonceStr = request.nonceStr;
        req.timeStamp = request.timeStamp;
        req.sign = request.sign;
        req.extData = request.extData;
        return api.sendReq(req);
    }

    public boolean shareWebPage(String url, String title, Bitmap thumb, String description, int scene) {
        // Passing 0 for both sizes sends the thumbnail at its own size.
        return shareWebPage(url, title, thumb, description, scene, "webpage", 0, 0);
    }

    /** thumbWidth/thumbHeight above 0 scale the thumbnail first; transactionType prefixes the transaction id. */
    public boolean shareWebPage(String url, String title, Bitmap thumb, String description, int scene,
                                String transactionType, int thumbWidth, int thumbHeight) {
        if (!canSend() || url == null || url.isEmpty()) {
            return false;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The thumbnail is scaled only when both sizes are positive; one positive side alone
            // keeps the original bitmap.
            Bitmap scaled = thumbWidth > 0 && thumbHeight > 0
                    ? Bitmap.createScaledBitmap(thumb, thumbWidth, thumbHeight, true) : thumb;
            msg.thumbData = compress(scaled);
        }
        // A null transactionType falls back to the same "webpage" prefix that the short overload
        // uses.
        return send(msg, scene, transactionType == null ? "webpage" : transactionType);
    }

    public boolean shareImage(Bitmap bitmap, int scene) {
        if (!canSend() || bitmap == null) {
            return false;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        return send(msg, scene, "img");
    }

    /**
     * The handle is nulled here, so later calls fail at their api null check rather than at the
     * SDK.
     */
    public void release() {
        if (api != null) {
            api.detach();
            api = null;
        }
        registered = false;
    }

    private boolean send(WXMediaMessage msg, int scene, String kind) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The kind prefix plus the current millis makes ids such as "img1700000000000". Two shares
        // of the same kind in the same millisecond get the same id.
        req.transaction = kind + System.currentTimeMillis();
        req.message = msg;
        // Only the value 1 selects Moments; every other value, including SCENE_SESSION, goes to a
        // chat.
        req.scene = scene == 1 ? SCENE_TIMELINE : SCENE_SESSION;
        return api.sendReq(req);
    }

    private boolean canSend() {
        // The install check runs on each call, so removing WeChat after registration still blocks
        // sends.
        return api != null && registered && api.isWXAppInstalled();
    }

    /** WeChat takes thumbnails up to 32 KB: lower the JPEG quality until it fits. */
    static byte[] compress(Bitmap bitmap) {
        // Quality steps down 90, 80, … 10, so there are at most nine tries. If the JPEG is still
        // over 32 KB at quality 10, quality then reaches 0, the loop ends and that last result is
        // returned as it is.
        int quality = 90;
        byte[] out;
        do {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            out = bos.toByteArray();
            quality -= 10;
        } while (out.length > THUMB_MAX_BYTES && quality > 0);
        return out;
    }
}
