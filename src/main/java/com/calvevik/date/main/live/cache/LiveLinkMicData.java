/*
 * Keeps one app-wide list of link-mic user entries, reached through a lazily built singleton.
 * Adding an entry equal to one already held replaces it in place instead of growing the list;
 * removal matches on unique_id. Callers read the backing list itself, so any change they make
 * shows up in the cache.
 */
package com.calvevik.date.main.live.cache;

import com.calvevik.date.main.bean.UserDetailBean;

import java.util.ArrayList;

public class LiveLinkMicData {
    private ArrayList<UserDetailBean> mLinkMicDatas = new ArrayList<>();

    /**
     * Holder idiom: the instance is built on the first getInstance call, when the class loads.
     */
    private static final class Holder {
        static final LiveLinkMicData INSTANCE = new LiveLinkMicData();
    }

    public static LiveLinkMicData getInstance() {
        return LiveLinkMicData.Holder.INSTANCE;
    }


    public void addLinkMicData(UserDetailBean userEnterBean) {
        //重复的信息不再添加
        int index = mLinkMicDatas.indexOf(userEnterBean);
        if (index != -1) {
            //已存在的话，直接替换新的数据
            mLinkMicDatas.set(index, userEnterBean);
            return;
        }
        mLinkMicDatas.add(userEnterBean);
    }

    public void removeLinkMicData(long unique_id) {
        // Only the first entry with a matching unique_id is removed; an absent id leaves the list
        // unchanged.
        for (int i = 0; i < mLinkMicDatas.size(); i++) {
            if (unique_id == mLinkMicDatas.get(i).getUnique_id()) {
                mLinkMicDatas.remove(i);
                break;
            }
        }
    }

    public ArrayList<UserDetailBean> getLinkMicData() {
        // Hands out the live list, not a copy.
        return mLinkMicDatas;
    }

    public void clearLiveLinkMicData() {
        mLinkMicDatas.clear();
    }
}
