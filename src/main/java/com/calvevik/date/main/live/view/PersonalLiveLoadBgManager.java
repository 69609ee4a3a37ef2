/*
 * Owns one full-size PersonalLiveLoadBgView laid over a parent. attach creates the view and adds
 * it as clickable, so it consumes touches aimed at views beneath it. The other methods forward to
 * the view and do nothing before attach. A second attach adds a new view and drops the reference
 * to the first.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.date.view.PersonalLiveLoadBgView;

/**
 * 主播加载管理
 */
public class PersonalLiveLoadBgManager {

    private Context context;

    public PersonalLiveLoadBgManager(Context context) {
        this.context = context;
    }

    private PersonalLiveLoadBgView loadBgView;

    /**
     * MATCH_PARENT in both directions covers the parent; the view is appended last, so it draws
     * above existing children.
     */
    public void attach(ViewGroup parent) {
        loadBgView = new PersonalLiveLoadBgView(context);
        loadBgView.setClickable(true);
        loadBgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(loadBgView);
    }


    public void showLoadingMessage(String msg, boolean isFirst) {
        if (loadBgView != null) {
            loadBgView.startLoading(msg, isFirst);
        }
    }

    public void hideLoading() {
        if (loadBgView != null) {
            loadBgView.fadeInAvatar();
        }
    }

    public void showLoading() {
        if (loadBgView != null) {
            loadBgView.showContent();
        }
    }

    public void setLoadingProgress(int progress) {
        if (loadBgView != null) {
            loadBgView.showBanDialog(progress);
        }
    }

    /**
     * Visibility is read before stopLoading, so the view is hidden only if it was visible on
     * entry. The reference is kept, so later calls still reach the same view.
     */
    public void dismiss() {
        if (loadBgView != null) {
            boolean visible = loadBgView.getVisibility() == View.VISIBLE;
            loadBgView.stopLoading();
            if (visible) {
                loadBgView.setVisibility(View.GONE);
            }
        }
    }
}
