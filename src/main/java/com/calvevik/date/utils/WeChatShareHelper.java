/*
 * Wraps a share API object created for the given context, forwarding image and web page shares to
 * it and reporting whether the messaging app is installed. A web page share shows a toast and
 * stops when the app is missing; an image share goes straight to the API.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;

public class WeChatShareHelper {
    private Context context;

    public WeChatShareHelper(Context context) {
        if (shareApi != null) {
            shareApi.release();
        }
        this.context = context;
        // Every construction creates and registers a new share API object, so each helper holds
        // its own instance.
        initShareApi(context);
    }

    private WechatApi shareApi;

    private void initShareApi(Context context) {
        shareApi = WechatApiFactory.create(context, "", true);
        shareApi.registerApp("");
    }

    public void shareImage(Bitmap bitmap, int type) {
        shareApi.shareImage(bitmap, type);
    }

    public void shareWebPage(String webLink, String title, Bitmap thbBitmap, String description, int type) {
        if (!shareApi.isWechatInstalled()) {
            ToastUtils.show((Object) context.getText(R.string.pls_install_wechat).toString());
            return;
        }
        shareApi.shareWebPage(webLink, title, thbBitmap, description, type);
    }


    Bitmap thumbnail = null;

    public boolean isWeChatInstalled() {
        return shareApi.isWechatInstalled();
    }
}
