/*
 * Base binder for one chat message row. convert stores the row's view and message, finds the
 * shared row views, and inflates the subclass's content layout into the content frame when needed.
 * It then binds the common parts (time, avatar, bubble, send state, read receipt, taps) before the
 * subclass binds its own content. Subclasses supply the content layout and its binding, and may
 * override hooks that pick the bubble drawables, hide the avatar, centre the item or re-inflate on
 * each bind. Fields such as message and position hold the latest bind's values, and the row
 * listeners read them when they fire.
 */
package com.calvevik.date.message.holder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.adapter.MsgAdapter;
import com.calvevik.date.message.user.UserInfoCache;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * One chat message row (R.layout.nim_message_item): time, avatar on the sender's side, sending
 * state and the kind-specific content that subclasses inflate into the content frame and bind.
 */
public abstract class MsgViewHolderBase extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter, BaseViewHolder, IMMessage> {
    protected Context context;
    protected IMMessage message;
    protected BaseMultiItemFetchLoadAdapter adapter;
    protected View view;
    protected View.OnLongClickListener longClickListener;
    protected FrameLayout contentContainer;
    protected TextView timeTextView;
    protected TextView nameTextView;
    protected TextView readReceiptTextView;
    protected ImageView avatarLeft;
    protected ImageView avatarRight;
    protected ImageView alertButton;
    protected ProgressBar progressBar;
    protected LinearLayout bodyLayout;
    /**
     * Adapter position passed to convert; onItemClick receives this value.
     */
    protected int position;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    /** Layout of the content inside the bubble. */
    protected abstract int getContentResId();

    /** Looks up the content's views. */
    protected abstract void inflateContentView();

    /** Fills the content from message. */
    protected abstract void bindContentView();

    /** Called before each bind. */
    protected void init() {
    }

    /** True re-inflates the content on every bind (for holders whose layout depends on the message). */
    protected boolean isContentChange() {
        return false;
    }

    /**
     * Called when the content frame is tapped; does nothing unless overridden.
     */
    protected void onItemClick(int position) {
    }

    /** Bubble of received messages (drawable id; 0 for none). */
    protected int leftBackground() {
        return R.drawable.nim_message_item_round_bg;
    }

    /** Bubble of sent messages (drawable id; 0 for none). */
    protected int rightBackground() {
        return R.drawable.nim_message_bubble_sent;
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    /** Middle items (notices) show centred without avatar or bubble. */
    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean shouldDisplayReceipt() {
        return true;
    }

    /** Lets a holder register child clicks on the row holder. */
    protected void bindHolder(BaseViewHolder holder) {
    }

    @Override
    public void convert(BaseViewHolder holder, IMMessage data, int position, boolean isScrolling) {
        this.view = holder.getConvertView();
        this.context = holder.getContext();
        this.message = data;
        this.position = position;
        init();
        findBaseViews();
        // The frame's tag records which holder class inflated it. A row recycled from another
        // kind, or a holder that asks for change, has its content cleared and re-inflated; a match
        // reuses the existing views.
        if (isContentChange() || contentContainer.getTag() != getClass()) {
            contentContainer.removeAllViews();
            View.inflate(context, getContentResId(), contentContainer);
            contentContainer.setTag(getClass());
        }
        // Runs on every bind, not only after inflation, because the content view fields must point
        // at the current row's views.
        inflateContentView();
        // Order matters: base views must be found and the content inflated before bindBase sets
        // the frame's background and listeners. bindContentView runs last, so a subclass can
        // override what bindBase set.
        bindBase();
        bindHolder(holder);
        bindContentView();
    }

    private void findBaseViews() {
        timeTextView = view.findViewById(R.id.message_item_time);
        nameTextView = view.findViewById(R.id.message_item_nickname);
        readReceiptTextView = view.findViewById(R.id.message_item_read_receipt);
        avatarLeft = view.findViewById(R.id.message_item_portrait_left);
        avatarRight = view.findViewById(R.id.message_item_portrait_right);
        alertButton = view.findViewById(R.id.message_item_alert);
        progressBar = view.findViewById(R.id.message_item_progress);
        bodyLayout = view.findViewById(R.id.message_item_body);
        contentContainer = view.findViewById(R.id.message_item_content);
    }

    private void bindBase() {
        // Formats the send time as month-day hour:minute, for example 03-07 14:05.
        timeTextView.setText(DateFormat.format("MM-dd HH:mm", message.getTime()));
        boolean middle = isMiddleItem();
        boolean received = isReceivedMessage();
        // Middle items never show an avatar, even when isShowHeadImage is true. Only the side
        // matching the direction is visible: received messages on the left, sent ones on the
        // right.
        boolean showHead = isShowHeadImage() && !middle;
        avatarLeft.setVisibility(showHead && received ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(showHead && !received ? View.VISIBLE : View.GONE);
        if (showHead) {
            loadAvatar(received ? avatarLeft : avatarRight);
        }
        bodyLayout.setGravity(middle ? Gravity.CENTER_HORIZONTAL : (received ? Gravity.START : Gravity.END));
        // A 0 drawable clears the background, so a recycled row does not keep the previous
        // message's bubble.
        int bg = middle ? 0 : (received ? leftBackground() : rightBackground());
        if (bg != 0) {
            contentContainer.setBackgroundResource(bg);
        } else {
            contentContainer.setBackground(null);
        }
        MsgStatusEnum status = message.getStatus();
        // Both indicators are set from the status on every bind so recycled rows reset: the
        // spinner shows only while sending, the alert only on failure.
        progressBar.setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        alertButton.setVisibility(status == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the failed-send alert reaches the event listener only when the adapter
                // is a MsgAdapter with a listener set; otherwise the tap does nothing.
                if (adapter instanceof MsgAdapter && ((MsgAdapter) adapter).getEventListener() != null) {
                    ((MsgAdapter) adapter).getEventListener().onFailedBtnClick(message);
                }
            }
        });
        // Hidden first so a recycled row loses an old receipt; shown only on a sent message whose
        // uuid equals the adapter's receipt uuid.
        readReceiptTextView.setVisibility(View.GONE);
        if (shouldDisplayReceipt() && !received && adapter instanceof MsgAdapter
                && message.getUuid().equals(((MsgAdapter) adapter).getReceiptUuid())) {
            readReceiptTextView.setVisibility(View.VISIBLE);
        }
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapter instanceof MsgAdapter && ((MsgAdapter) adapter).getEventListener() != null) {
                    ((MsgAdapter) adapter).getEventListener().onViewHolderLongClick(contentContainer, view, message);
                    // Returning true consumes the long press; with no listener it returns false
                    // and the press is not consumed.
                    return true;
                }
                return false;
            }
        };
        contentContainer.setOnLongClickListener(longClickListener);
    }

    private void loadAvatar(ImageView avatar) {
        String account = message.getFromAccount();
        // With no sender account, no cached user info or no avatar url, the default avatar
        // drawable is shown. Otherwise Glide loads the url with a circle crop, using the default
        // as placeholder.
        UserInfo info = account == null ? null : UserInfoCache.getInstance().getUserInfo(account);
        if (info != null && info.getAvatar() != null) {
            Glide.with(context).load(info.getAvatar()).apply(RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.icon_user_default_avatar)).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.icon_user_default_avatar);
        }
    }

    protected final <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /** Sizes each view to width x height px. */
    protected void setLayoutParams(int width, int height, View... views) {
        // Views without layout params get plain ViewGroup params of that size; others keep their
        // params type with the width and height changed.
        for (View v : views) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(width, height);
            } else {
                lp.width = width;
                lp.height = height;
            }
            v.setLayoutParams(lp);
        }
    }

    /** Gives the bar under a thumbnail the thumbnail's width. */
    protected void setBottomLayoutParams(int width, int height, View bottom) {
        ViewGroup.LayoutParams lp = bottom.getLayoutParams();
        // Only the width is applied and the height is ignored; a view without params is left
        // unchanged.
        if (lp == null) return;
        lp.width = width;
        bottom.setLayoutParams(lp);
    }
}
