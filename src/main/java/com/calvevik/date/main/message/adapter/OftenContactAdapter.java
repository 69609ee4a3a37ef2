package com.calvevik.date.main.message.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Rows of the frequent-contacts list: avatar (tappable), name, last message and its time, and
 * the unread count; an EMPTY_TYPE row shows the empty hint. The formatter may replace the
 * title and subtitle; a message it has no subtitle for shows the IM's default digest ([图片] for a picture).
 * The time reads as TimeFormatUtil's chat-list form (formatChatTime with isToday): 上午/下午 and the hour for today,
 * else 昨天, 前天, the weekday or the date.
 */
public class OftenContactAdapter extends BaseMultiItemQuickAdapter<RecentContactBean, BaseViewHolder> implements LoadMoreModule {
    private RecentContactFormatter digestProvider;

    public OftenContactAdapter() {
        addItemType(RecentContactBean.COMM_TYPE, R.layout.item_often_contact);
        addItemType(RecentContactBean.EMPTY_TYPE, R.layout.item_often_contact_empty);
        addChildClickViewIds(R.id.iv_item_often_contact_avatar);
    }

    public void setDigestProvider(RecentContactFormatter provider) {
        this.digestProvider = provider;
    }

    @Override
    protected void convert(BaseViewHolder holder, RecentContactBean item) {
        if (item.getItemType() != RecentContactBean.COMM_TYPE) {
            return;
        }
        String title = digestProvider == null ? null : digestProvider.formatTitle(item);
        String subtitle = digestProvider == null ? null : digestProvider.formatSubtitle(item);
        if (TextUtils.isEmpty(subtitle) && item.msgType != null && AppCore.getRecentCustomization() != null) {
            subtitle = AppCore.getRecentCustomization().getDefaultDigest(item);
        }
        holder.setText(R.id.tv_item_often_contact_name, TextUtils.isEmpty(title) ? (TextUtils.isEmpty(item.name) ? item.id : item.name) : title);
        holder.setText(R.id.tv_item_often_contact_content, TextUtils.isEmpty(subtitle) ? item.content : subtitle);
        holder.setText(R.id.tv_item_often_contact_time, item.msgTime > 0
                ? TimeFormatUtil.formatChatTime(item.msgTime, true) : "");
        holder.setText(R.id.tv_item_often_contact_unread, item.unreadCount > 99 ? "99+" : String.valueOf(item.unreadCount));
        holder.setGone(R.id.tv_item_often_contact_unread, item.unreadCount <= 0);
        ImageView avatar = holder.getView(R.id.iv_item_often_contact_avatar);
        Glide.with(avatar).load(item.avatar).apply(RequestOptions.circleCropTransform()
                .placeholder(R.drawable.icon_user_default_avatar)).into(avatar);
    }
}
