/*
 * Keeps one process-wide set of app flags in memory; it reads flags from PreferenceStore once,
 * when the instance is first made, and the setters write them back. Most setters skip the write
 * when the value is unchanged, while setGreetPrompt, setRealObjectTips, setPublishVideoGuidePage
 * and setDynamicGuidePage write on every call. Two values carry a date: the speed-match state,
 * stored as JSON, and the match notice, stored as the day it was last toggled. Both dates are
 * compared with TimeUtils.getTodayDate on load.
 */
package com.calvevik.date.storage;

import android.text.TextUtils;

import com.calvevik.common.log.JsonUtils;
import com.calvevik.date.main.bean.SettingsState;
import com.calvevik.date.utils.TimeUtils;

public class AppSettings {
    private boolean invitationPopupEnabled;
    private boolean publishVideoGuidePage;
    private boolean dynamicGuidePage;
    private boolean videoSaveToLocal;
    private boolean syncVideoToDynamic;
    private boolean allowSayHello;
    protected boolean speedMatchEnabled;
    /**
     * 是否显示过一次真人照片提示
     */
    private boolean realObjectTips;

    /**
     * 打招呼时是否提示
     */
    private boolean greetPrompt;

    private boolean matchNoticeDue;

    private boolean appStyle;

    private boolean likeMeGuidePage;

    private boolean keyExposureState;

    private AppSettings() {
        // Values are read only here, so changes that other code makes to the store after creation
        // are not seen by this instance.
        loadSettings();
    }

    public static AppSettings getInstance() {
        // The holder class is initialized on the first call, and class initialization runs once,
        // so one instance exists even if several threads make that first call together.
        return InstanceHolder.INSTANCE;
    }

    private void loadSettings() {
        this.invitationPopupEnabled = PreferenceStore.getBoolean("INVITATION_POPUP", true);
        // Most keys end in a space, and a setter must write the exact same string, space included,
        // or its value is not found on the next load.
        this.dynamicGuidePage = PreferenceStore.getBoolean("dynamic_guide_page ", true);
        this.greetPrompt = PreferenceStore.getBoolean("greet_prompt ", true);
        this.appStyle = PreferenceStore.getBoolean("app_style ", false);
        this.keyExposureState = PreferenceStore.getBoolean("key_exposure_state ", true);
        this.realObjectTips = PreferenceStore.getBoolean("real_object_tips ", false);
        this.publishVideoGuidePage = PreferenceStore.getBoolean("publish_video_guide_page ", false);

        likeMeGuidePage = PreferenceStore.getBoolean("like_me_guide_page ", true);
        final String dateText = PreferenceStore.getString("match_notice_date ", null);
        final String todayDate = TimeUtils.getTodayDate();
        // A date stored yesterday gives true, a date stored today gives false, and no stored date
        // gives true.
        matchNoticeDue = (dateText == null) || !TextUtils.equals(dateText, todayDate);
        String speedMatchInfoJson = PreferenceStore.getString("speed_match_pop ", "");
        // An empty or malformed JSON value leaves speed match on.
        if (!TextUtils.isEmpty(speedMatchInfoJson) && JsonUtils.isValidJson(speedMatchInfoJson)) {
            SettingsState state = JsonUtils.fromJson(speedMatchInfoJson, SettingsState.class);
            String today = TimeUtils.getTodayDate();
            // A disabled state that was not forced is re-enabled on a new day
            if (!state.enabled && !state.forceModel && !today.equals(state.date)) {
                state.enabled = true;
            }
            this.speedMatchEnabled = state.enabled;
        } else {
            this.speedMatchEnabled = true;
        }
    }

    public boolean isLikeMeGuidePage() {
        return likeMeGuidePage;
    }

    public void setLikeMeGuidePage(boolean likeMeGuidePage) {
        if (this.likeMeGuidePage != likeMeGuidePage) {
            this.likeMeGuidePage = likeMeGuidePage;
            PreferenceStore.setBoolean("like_me_guide_page ", likeMeGuidePage);
        }
    }

    public void setKeyExposureState(boolean keyExposureState) {
        if (this.keyExposureState != keyExposureState) {
            this.keyExposureState = keyExposureState;
            PreferenceStore.setBoolean("key_exposure_state ", keyExposureState);
        }
    }

    public boolean isKeyExposureState() {
        return keyExposureState;
    }

    /**
     * Writes a new SettingsState with today's date and the force flag, which loadSettings later
     * reads; if the enabled value is unchanged nothing is written, so a new force flag on its own
     * is dropped.
     */
    public void setSpeedMatchEnabled(boolean speedMatchEnabled, boolean force) {
        if (this.speedMatchEnabled != speedMatchEnabled) {
            this.speedMatchEnabled = speedMatchEnabled;
            PreferenceStore.setString("speed_match_pop ",
                    JsonUtils.toJson(new SettingsState(force, TimeUtils.getTodayDate(), speedMatchEnabled)));
        }
    }

    /**
     * Stores the given state as it is, its own date included, and only when its enabled value
     * differs.
     */
    public void setSpeedMatchEnabled(SettingsState state) {
        if (speedMatchEnabled != state.enabled) {
            this.speedMatchEnabled = state.enabled;
            PreferenceStore.setString("speed_match_pop ", JsonUtils.toJson(state));
        }
    }

    public boolean isSpeedMatchEnabled() {
        return speedMatchEnabled;
    }

    public void toggleMatchNoticeDue() {
        matchNoticeDue = !matchNoticeDue;
        // The date is saved whatever the new value, so a later load on the same day reads false:
        // due true, toggle to false, relaunch today gives false, relaunch tomorrow gives true.
        PreferenceStore.setString("match_notice_date ", TimeUtils.getTodayDate());
    }

    public boolean isMatchNoticeDue() {
        return matchNoticeDue;
    }

    /** The minimalist ("simple") app style, stored under app_style. */
    public boolean isSimpleStyle() {
        return appStyle;
    }

    public void setAppStyle(final boolean appStyle) {
        if (this.appStyle != appStyle) {
            this.appStyle = appStyle;
            PreferenceStore.setBoolean("app_style ", appStyle);
        }
    }

    public void setGreetPrompt(final boolean notify) {
        // Writes even when the value is unchanged.
        this.greetPrompt = notify;
        PreferenceStore.setBoolean("greet_prompt ", notify);
    }

    public boolean isRealObjectTips() {
        return realObjectTips;
    }

    public void setRealObjectTips(boolean realObjectTips) {
        this.realObjectTips = realObjectTips;
        PreferenceStore.setBoolean("real_object_tips ", realObjectTips);
    }

    public boolean isPublishVideoGuidePage() {
        return publishVideoGuidePage;
    }


    public boolean isDynamicGuidePage() {
        return dynamicGuidePage;
    }


    public void setPublishVideoGuidePage(boolean publishVideoGuidePage) {
        this.publishVideoGuidePage = publishVideoGuidePage;
        PreferenceStore.setBoolean("publish_video_guide_page ", publishVideoGuidePage);
    }

    public void setDynamicGuidePage(boolean dynamicGuidePage) {
        this.dynamicGuidePage = dynamicGuidePage;
        PreferenceStore.setBoolean("dynamic_guide_page ", dynamicGuidePage);
    }

    public boolean isVideoSaveToLocal() {
        return videoSaveToLocal;
    }

    public boolean isSyncVideoToDynamic() {
        return syncVideoToDynamic;
    }

    public boolean isAllowSayHello() {
        return allowSayHello;
    }


    public void setVideoSaveToLocal(boolean videoSaveToLocal) {
        if (this.videoSaveToLocal != videoSaveToLocal) {
            this.videoSaveToLocal = videoSaveToLocal;
            // These three keys have no trailing space.
            PreferenceStore.setBoolean("video_save_to_local", videoSaveToLocal);
        }
    }

    public void setSyncVideoToDynamic(boolean syncVideoToDynamic) {
        if (this.syncVideoToDynamic != syncVideoToDynamic) {
            this.syncVideoToDynamic = syncVideoToDynamic;
            PreferenceStore.setBoolean("sync_video_to_dynamic", syncVideoToDynamic);
        }
    }

    public void setAllowSayHello(boolean allowSayHello) {
        if (this.allowSayHello != allowSayHello) {
            this.allowSayHello = allowSayHello;
            PreferenceStore.setBoolean("allow_say_hello", allowSayHello);
        }
    }

    public boolean isInvitationPopup() {
        return invitationPopupEnabled;
    }

    private static final class InstanceHolder {
        static final AppSettings INSTANCE = new AppSettings();
    }
}
