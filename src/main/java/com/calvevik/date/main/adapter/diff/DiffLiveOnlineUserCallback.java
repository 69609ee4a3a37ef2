/*
 * Tells a DiffUtil-driven list how to compare online-user entries. Rows are matched by user id.
 * Every matched pair is then reported as changed with no payload, so each surviving row is rebound
 * in full on every diff.
 */
package com.calvevik.date.main.adapter.diff;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.calvevik.date.main.bean.LiveOnlineUserBean;

/**
 * 用来判断在线用户数据变化、刷新条目
 */
public class DiffLiveOnlineUserCallback extends DiffUtil.ItemCallback<LiveOnlineUserBean.ListBean> {

    @Override
    public boolean areItemsTheSame(@NonNull LiveOnlineUserBean.ListBean oldItem, @NonNull LiveOnlineUserBean.ListBean newItem) {
        // Identity rests only on user_id; TextUtils.equals treats two null ids as equal, so
        // entries with no id all count as the same user.
        return isSameUser(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(@NonNull LiveOnlineUserBean.ListBean oldItem, @NonNull LiveOnlineUserBean.ListBean newItem) {
        return isContentSame(oldItem, newItem);
    }

    @Nullable
    @Override
    public Object getChangePayload(@NonNull LiveOnlineUserBean.ListBean oldItem, @NonNull LiveOnlineUserBean.ListBean newItem) {
        return buildChangePayload(oldItem, newItem);
    }


    public boolean isSameUser(LiveOnlineUserBean.ListBean oldItem, LiveOnlineUserBean.ListBean newItem) {
        return TextUtils.equals(oldItem.getUser_id(), newItem.getUser_id());
    }

    public boolean isContentSame(LiveOnlineUserBean.ListBean oldItem, LiveOnlineUserBean.ListBean no) {
        // Returns false in every case, so DiffUtil dispatches a change for each item that matched
        // by id, even when nothing differs.
        return false;
    }

    public Object buildChangePayload(LiveOnlineUserBean.ListBean oldBean, LiveOnlineUserBean.ListBean newBean) {
        // A null payload gives RecyclerView no partial-update hint, so the changed row goes
        // through a full bind.
        return null;
    }
}
