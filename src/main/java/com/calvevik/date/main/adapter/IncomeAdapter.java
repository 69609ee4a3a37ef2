/*
 * Shows income history: isMenu rows are date header rows that show the date and the cumulative
 * income, and other rows are income records. An income row shows an avatar, which is a gift icon
 * when it has an http(s) URL, else the sender's avatar, else a default icon. It also shows a title
 * built from the record's source code, a time, a "+" amount and an optional lock or label note.
 * Sender names inside titles are blue, underline-free links that open the sender's profile. Row
 * clicks on non-header rows go to IncomeListener.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.DateFormatUtils;
import com.calvevik.base.click.DecimalFormatUtils;
import com.calvevik.base.click.UriSchemeUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.IncomeItem;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Locale;

/**
 * 描述：收益
 */

public class IncomeAdapter extends AccountDetailAdapter<IncomeItem> {

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private IncomeListener itemClickListener;

    public IncomeAdapter(Context context, RecyclerView recyclerView, int tabType) {
        super(context, recyclerView, tabType);
    }

    public void setOnItemClickListener(IncomeListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected int getContentViewType(int position) {
        // The two values 8 and 6 separate isMenu rows from ordinary income rows.
        if (items.get(position).isMenu) {
            return 8;
        }
        return 6;
    }

    @Override
    protected void onItemClicked(View view) {
        // Rows of tab type 0 report the clicked income item (not the month header rows).
        int position = recyclerView.getChildAdapterPosition(view);
        // The position is checked because a view being removed can report -1.
        if (itemClickListener != null && position >= 0 && position < items.size() && !items.get(position).isMenu) {
            itemClickListener.onItemClick(items.get(position));
        }
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Nothing is bound when the list is empty.
        if (position > getContentItemCount() || getContentItemCount() == 0) {
            return;
        }

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            IncomeItem item = items.get(position);
            IncomeItem.IncomeFromBean from = item.getFrom();
            boolean local = false;

            if (item.gift != null) {
                String url = item.gift.getIcon();
                if (!TextUtils.isEmpty(url)
                        && UriSchemeUtils.isHttpUri(Uri.parse(url))) {
                    Glide.with(context)
                            .load(url)
                            .dontAnimate()
                            .centerCrop()
                            .into(itemHolder.avatarView);
                    // Set once the gift icon is loaded so the sender avatar does not overwrite it.
                    local = true;
                }
            }
            if (!local) {
                if (from != null && from.getAvatar() != null) {
                    Glide.with(context)
                            .load(from.getAvatar())
                            .placeholder(R.drawable.icon_user_default_avatar)
                            .dontAnimate()
                            .centerCrop()
                            .override(100,100)
                            .into(itemHolder.avatarView);
                } else {
                    itemHolder.avatarView.setImageResource(R.drawable.income_indicator_icon);
                }
            }

            bindTitle(itemHolder, item, from);
            // The value text is built by plain concatenation, so money 12.5 shows "+12.5".
            itemHolder.valueView.setTextColor(context.getResources().getColor(R.color.color_25));
            itemHolder.unitView.setTextColor(context.getResources().getColor(R.color.color_25));
            itemHolder.timeView.setText(DateFormatUtils.formatTime(item.getCtime()));
            itemHolder.valueView.setText("+" + item.money);
            // A non-empty label always wins; otherwise a locked record shows the locking note and
            // an unlocked one hides the note.
            if (TextUtils.isEmpty(item.label)) {
                if (item.is_lock) {
                    itemHolder.valueDescView.setVisibility(View.VISIBLE);
                    itemHolder.valueDescView.setText(context.getString(R.string.money_locking));
                } else {
                    itemHolder.valueDescView.setVisibility(View.GONE);
                }
            } else {
                itemHolder.valueDescView.setVisibility(View.VISIBLE);
                itemHolder.valueDescView.setText(item.label);
            }
        } else if (holder instanceof DateFilterViewHolder) {
            DateFilterViewHolder itemHolder = (DateFilterViewHolder) holder;
            IncomeItem item = items.get(position);
            // Month and day are zero-padded with Locale.US, so month 4 and day 7 become "04" and
            // "07" in ASCII digits.
            String date = item.year + "-" + String.format(Locale.US, "%02d", item.month) + "-" +
                    String.format(Locale.US, "%02d", item.day);
            itemHolder.leftView.setText(date);
            String incomeDesc;
            // A preformatted realTotalNum is used as given; otherwise totalNum is formatted to
            // three decimals.
            if (!TextUtils.isEmpty(item.realTotalNum)) {
                incomeDesc = context.getString(R.string.wallet_cumulative_income, item.realTotalNum);
            } else {
                incomeDesc = context.getString(R.string.wallet_cumulative_income, DecimalFormatUtils.formatThreeDecimals(item.totalNum));
            }
            itemHolder.rightView.setText(incomeDesc);
        }
    }

    /**
     * Builds the row title from the source code in getSrc, linking the sender's name where one
     * exists. The name and the space after it stay empty when there is no sender, so such titles
     * have no leading space.
     */
    private void bindTitle(ItemViewHolder itemHolder, IncomeItem item, IncomeItem.IncomeFromBean from) {
        String name = "";
        String space = "";
        if (from != null) {
            name = from.getName();
            space = " ";
        }

        SpannableString title = null;
        switch (item.getSrc()) {
            //礼物收益
            case "1":
                if (item.gift != null) {
                    String info = " ";
                    // A negative gift_id shows only the gift name after the sender; otherwise the
                    // send-out text goes between them. The link covers the name only, so a
                    // 3-letter name gives span 0 to 3.
                    if (item.gift_id < 0) {
                        info = info + item.gift.getName();
                    } else {
                        info = info + context.getString(R.string.send_out) + item.gift.getName();
                    }
                    title = new SpannableString(name + info);
                    setLinkSpan(itemHolder, title, 0, name.length());
                }
                break;
            case "11":
                title = new SpannableString(item.getRemark());
                break;
            //邀请奖励
            case "15":
                // An invite title puts the sender's name after the invite text. With invite text
                // of length 6 the link runs from 7 to the end, and with no name no title is built.
                if (!TextUtils.isEmpty(name)) {
                    String me = context.getString(R.string.invite_new_users);
                    title = new SpannableString(me + space + name);
                    setLinkSpan(itemHolder, title, (me + space).length(), title.length());
                }
                break;
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
            case "10":
            case "12":
            case "13":
            case "14":
            case "16":
            case "17":
            case "24":
            case "25":
            case "26":
            case "33":
                // These codes show the sender's name followed by the record's remark.
                String remarkInfo = space + item.getRemark();
                title = new SpannableString(name + remarkInfo);
                if (!TextUtils.isEmpty(name)) {
                    setLinkSpan(itemHolder, title, 0, name.length());
                }
                break;
            default:
                // Unlisted codes show the gift name when there is a gift, else the remark.
                if (item.gift != null) {
                    String info = space + item.gift.getName();
                    title = new SpannableString(name + info);
                    if (!TextUtils.isEmpty(name)) {
                        setLinkSpan(itemHolder, title, 0, name.length());
                    }
                } else {
                    title = new SpannableString(item.getRemark());
                }
        }

        if (title != null) {
            itemHolder.descView.setText(title);
            if (!TextUtils.isEmpty(name)) {
                // The movement method is needed for ClickableSpan taps to work, and is only set
                // when a name link exists.
                itemHolder.descView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Marks title[start, end) as a blue link with no underline that opens the sender's profile.
     */
    private void setLinkSpan(ItemViewHolder itemHolder, SpannableString title, final int start, final int
            end) {
        title.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The row position is read at tap time, not captured at bind, so a recycled holder
                // opens the user of the row it now shows.
                int position = recyclerView.getChildAdapterPosition(itemHolder.itemView);
                if (position >= 0 && position < items.size()) {
                    IncomeItem.IncomeFromBean from = items.get(position).getFrom();
                    if (from != null) {
                        UserDetailActivity.startFromLive(context, from.getUser_id(), false);
                    }
                }
                // Reports the tap to the SensorsData analytics SDK.
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(Color.parseColor("#0B66FD")), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Receives the tapped income record for non-header rows.
     */
    public interface IncomeListener {
        void onItemClick(IncomeItem item);
    }

}
