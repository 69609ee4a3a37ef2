/*
 * Shows hourly-ranking reward dialogs built from JSON, in two steps that share the
 * hourListTopRewardDialog field. showTopRewardDialog builds a coin-reward dialog for the rank and
 * keeps it without showing it. showReward shows a dialog straight away, and when that dialog is
 * cancelled it shows the kept one, if any. Cancelling the kept dialog clears the field, so it
 * appears at most once per build. For the follow-up to appear, showTopRewardDialog must run before
 * the first dialog is cancelled.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.dialog.HourListTopRewardDialog;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;

import java.util.List;

public class HourListRewardManager {

    private FragmentActivity activity;
    private int roomId;
    private boolean isHost;
    private FragmentManager fragmentManager;
    private HourListTopRewardDialog hourListTopRewardDialog;

    public HourListRewardManager(Context context, int roomId, boolean isHost, FragmentManager fragmentManager) {
        this.roomId = roomId;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        this.activity = (FragmentActivity) context;
        this.isHost = isHost;
        this.fragmentManager = fragmentManager;
    }

    /**
     * 展示上榜奖励 1
     */
    public void showReward(JSONObject jsonObject, boolean isSuperManager) {
        // userinfo must be present: getJSONObject returns null for a missing key, and the next
        // line would then throw NullPointerException.
        JSONObject userInfo1 = jsonObject.getJSONObject("userinfo");
        String avatar = userInfo1.getString("avatar");
        Integer rank = jsonObject.getInteger("top");
        String userName = userInfo1.getString("name");
        JSONObject roomInfo = jsonObject.getJSONObject("room");
        JSONObject effect = jsonObject.getJSONObject("effect");
        String user_id = jsonObject.getString("user_id");
        String url = "";
        boolean enterRoomTop = false;
        String room_id = "";
        if (effect != null) {
            url = effect.getString("url");
        }
        // Any room object marks the user as entering the room's top, and room_id then holds that
        // room's id as text.
        if (roomInfo != null) {
            enterRoomTop = true;
            room_id = roomInfo.getInteger("id") + "";
        }
        JSONArray array = jsonObject.getJSONArray("act");
        // A non-empty act list shows one coin dialog for each entry whose top equals rank. With
        // act [{top:1,coin:100},{top:2,coin:50}] and top 2, the dialog shows "50". If no entry
        // matches, nothing is shown; if several entries share the same top, several dialogs are
        // shown.
        if (array != null && array.size() > 0) {
            List<PersonalLiveHourListBean.ActBean> topList = JSON.parseArray(JSON.toJSONString(jsonObject.getJSONArray("act")), PersonalLiveHourListBean.ActBean.class);
            for (int i = 0; i < topList.size(); i++) {
                if (rank == topList.get(i).getTop()) {
                    int count = topList.get(i).getCoin();
                    HourListTopRewardDialog dialog = new HourListTopRewardDialog(activity, (count + ""), avatar, userName, rank, roomId + "", user_id, room_id + "", isHost || isSuperManager, url, 1, enterRoomTop);
                    dialog.show2(fragmentManager);
                    dialog.setCancelListener(this::showRewardResult);
                }
            }
        } else {
            // Without an act list there is no coin amount, so the shorter constructor is used;
            // host or super-manager status is passed in either case.
            HourListTopRewardDialog dialog = new HourListTopRewardDialog(activity, avatar, userName, user_id, roomId + "", room_id + "", isHost || isSuperManager, 2, enterRoomTop);
            dialog.show2(fragmentManager);
            dialog.setCancelListener(this::showRewardNotice);
        }

    }

    private void showRewardResult() {
        if (hourListTopRewardDialog != null) {
            hourListTopRewardDialog.show2(fragmentManager);
        }
    }

    private void showRewardNotice() {
        if (hourListTopRewardDialog != null) {
            hourListTopRewardDialog.show2(fragmentManager);
        }
    }

    /**
     * 显示上榜
     *
     * @param jsonBean 上榜数据
     */
    public void showTopRewardDialog(String jsonBean) {
        JSONObject jsonObject = JSON.parseObject(jsonBean);

        Integer rank = jsonObject.getInteger("top");

        List<PersonalLiveHourListBean.ActBean> topList = JSON.parseArray(JSON.toJSONString(jsonObject.getJSONArray("act")), PersonalLiveHourListBean.ActBean.class);

        // The null test in the loop condition lets a missing list skip the loop.
        for (int i = 0; topList != null && i < topList.size(); i++) {
            if (rank == topList.get(i).getTop()) {
                int count = topList.get(i).getCoin();
                // Built without calling show2; it waits in the field until a dialog from
                // showReward is cancelled.
                hourListTopRewardDialog = new HourListTopRewardDialog(activity, (count + ""), rank, 3, false);
                hourListTopRewardDialog.setCancelListener(this::clearDialog);
            }
        }

    }

    private void clearDialog() {
        hourListTopRewardDialog = null;
    }

}
