/*
 * Binds one interaction notification row per item: sender avatar and name, either a like marker or
 * the message body, a relative time, and either a picture or fallback text. For rows other than
 * likes, a message that begins with the localized "reply to me" prefix is split. The sender name
 * then gets a grayed "replied to you" suffix, and only the text after the prefix is shown as
 * content.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.model.InteractionMessageBean;

public class InteractionMessageAdapter extends BaseQuickAdapter<InteractionMessageBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public InteractionMessageAdapter(Context context) {
        super(R.layout.item_interaction_message);
        this.context = context;
        // Registering the avatar as a child-click view lets the hosting screen handle avatar taps
        // separately from taps on the whole row.
        addChildClickViewIds(R.id.iv_interaction_message_avatar);
    }


    @Override
    protected void convert(BaseViewHolder helper, InteractionMessageBean.ListBean item) {
        ImageLoader.loadWithPlaceholder(
                context,
                item.getFrom().getAvatar(),
                helper.getView(R.id.iv_interaction_message_avatar),
               R.drawable.icon_user_default_avatar
        );

        TextView tv_name = helper.getView(R.id.tv_interaction_message_name);
        ImageView tv_like_iv =helper.getView(R.id.tv_interaction_message_like_iv);
        TextView tv_content = helper.getView(R.id.tv_interaction_message_content);

        String text = item.getMsg();
        String name = item.getFrom().getName();


        // Sub-type 2 is drawn as a like: the content is emptied and made INVISIBLE rather than
        // GONE, so it still keeps its space in the layout.
        if (item.getSub_type() == 2) {
            tv_name.setText(name);
            tv_like_iv.setVisibility(View.VISIBLE);
            tv_content.setText("");
            tv_content.setVisibility(View.INVISIBLE);
        } else {
            tv_like_iv.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            // Both branches below replace this text with the text actually shown.
            helper.setText(R.id.tv_interaction_message_content,item.getMsg());

            String keyword = getContext().getString(R.string.post_reply_me);

            if (!TextUtils.isEmpty(text) && text.startsWith(keyword)) {
                // 构建一个包含名字和“回复你”的字符串
                String name2 = getContext().getString(R.string.post_reply_you);
                // The two spaces separate name and suffix; the gray span runs from the suffix's
                // first occurrence to the end of the string.
                String fullText = name + "  " + name2;
                SpannableString spannableString = new SpannableString(fullText);

                int startIndex = fullText.indexOf(name2);
                int endIndex = fullText.length();

                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_A7AAB1)),
                        startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_name.setText(spannableString);

                // The message passed startsWith above, so the index is 0 here and the content is
                // everything after the prefix; for the prefix followed by "nice photo", only "nice
                // photo" is shown.
                int replyIndex = text.indexOf(keyword);
                if (replyIndex != -1) {
                    String restOfText = text.substring(replyIndex + keyword.length());
                    tv_content.setText(restOfText);
                } else {
                    tv_content.setText(text);
                }

            } else {
                tv_name.setText(name);
                tv_content.setText(text);
            }
        }
        TextView tv_time = helper.getView(R.id.tv_interaction_message_time_tv);
        tv_time.setText(TimeFormatUtil.getRelativeTime(item.getCtime(), getContext()));


        // Each branch sets both visibilities, so a recycled row never keeps the other row's
        // picture or text.
        String path = item.getImage();
        if (TextUtils.isEmpty(path)) {
            helper.setVisible(R.id.tv_interaction_message_text, true);
            helper.setVisible(R.id.iv_interaction_message_pic, false);
            helper.setText(R.id.tv_interaction_message_text, item.getText());
        } else {
            helper.setVisible(R.id.tv_interaction_message_text, false);
            helper.setVisible(R.id.iv_interaction_message_pic, true);
            ImageLoader.loadImage(context, item.getImage(), helper.getView(R.id.iv_interaction_message_pic));
        }
    }
}
