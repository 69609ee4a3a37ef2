package com.calvevik.date.main.message.session.module;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.message.adapter.ChatTipsAdapter;
import com.calvevik.date.main.message.session.fragment.GroupMessageFragment;
import com.calvevik.date.main.message.viewmodel.ChatDataSourceViewModel;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.MsgGiftInfo;
import com.calvevik.date.model.SessionConfig;
import com.calvevik.date.view.SendGiftCountdownView;

import java.util.List;

/**
 * Chat screen add-ons for a group conversation: a quick-reply list and a first-gift prompt. Both
 * are inflated lazily from the view stubs that initViews looks up.
 */
public class ChatExtModule extends BaseLifecycleImpl {

    private final FragmentActivity activity;
    private final GroupMessageFragment fragment;

    private int keyboardHeight;
    private boolean keyboardVisible;
    private View giftView;
    private RecyclerView tipsList;
    private ViewStub giftStub;
    private ViewStub tipsStub;
    /**
     * Set on the first quick-reply request and never cleared in this class, so the reply list is
     * requested at most once per module.
     */
    private boolean replyLoading;

    public ChatExtModule(FragmentActivity activity, GroupMessageFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void initViews(View rootView) {
        tipsStub = (ViewStub) findView(rootView, R.id.chat_tips_vstb);
        giftStub = (ViewStub) findView(rootView, R.id.frag_first_send_gift_vstb);
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    /**
     * The flag is stored even before the gift prompt exists, so showFirstSendGift can apply the
     * offset when it inflates. A visible prompt is lifted by the keyboard height: a 600 px
     * keyboard gives translationY -600.
     */
    public void setKeyboardVisible(boolean visible) {
        this.keyboardVisible = visible;
        if (giftView != null && giftView.getVisibility() != View.GONE) {
            if (keyboardVisible) {
                giftView.setTranslationY(-this.keyboardHeight);
            } else {
                giftView.setTranslationY(0);
            }
        }
    }

    /**
     * Showing the list starts the one-time load. Hiding only sets the inflated list to GONE and
     * keeps it.
     */
    public void onQuickReplyChanged(boolean visible) {
        Logger.debug("onQuickReply===>"+visible);
        if (visible) {
            if (replyLoading) {
                if (tipsList != null) tipsList.setVisibility(View.VISIBLE);
                return;
            }
            this.loadQuickReplies();
        } else {
            if (tipsList != null) tipsList.setVisibility(View.GONE);
        }
    }

    private void loadQuickReplies() {
        replyLoading = true;
        LiveData liveData = ((LiveDataRequest) HttpClient.request(ApiUrls.apiUrl("/OneConverse/Index/getReply"))
                .addParam("access_token", UserSession.getInstance().getAccessToken()))
                .requestLiveData(CommonBean.class, true);
        if (liveData != null) {
            liveData.observe(this.fragment, new Observer<LiveDataRespData<CommonBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CommonBean> data) {
                    handleReply(data);
                }

                public void handleReply(LiveDataRespData<CommonBean> result) {
                    if (!result.success) {
                        return;
                    }
                    if (result.mData == null) return;

                    final List replyList = result.mData.reply_list;
                    // This inflate runs at most once, because replyLoading blocks a second
                    // request. A ViewStub cannot be inflated twice.
                    if (replyList != null && replyList.size() > 0 && tipsStub != null) {
                        tipsList = (RecyclerView) tipsStub.inflate();
                        ChatTipsAdapter adapter = new ChatTipsAdapter();
                        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                                // The click position indexes replyList directly, so the adapter
                                // must hold this same list in the same order.
                                final String msg = (String) replyList.get(position);
                                // Hide the tips first so they go away as soon as a reply is
                                // chosen.
                                onQuickReplyChanged(false);
                                fragment.sendTextMessage(msg, false);
                            }
                        });
                        tipsList.setAdapter(adapter);
                        adapter.setList(replyList);
                    }
                }
            });
        }
    }

    /**
     * Shows the prompt only when the session config carries push_gift_info with gift_info. The
     * config is read synchronously, so nothing shows if it has not loaded yet.
     */
    public void showFirstSendGift() {
        SessionConfig sessionConfig = ViewModelProviders.of(activity).get(ChatDataSourceViewModel.class).getSessionConfig();
        if (sessionConfig == null || sessionConfig.push_gift_info == null || sessionConfig.push_gift_info.gift_info == null) return;
        final MsgGiftInfo msgGiftInfo = sessionConfig.push_gift_info;
        final MsgGiftInfo.GiftData giftData = msgGiftInfo.gift_info;

        if (giftStub == null) {
            return;
        }
        giftView = giftStub.inflate();
        // The keyboard may already be open when the prompt appears, so apply the same offset that
        // setKeyboardVisible uses.
        if (keyboardVisible && keyboardHeight > 0) {
            giftView.setTranslationY((-keyboardHeight));
        }
        final SendGiftCountdownView sendGiftCountdownView = giftView.findViewById(R.id.send_gift_scdv);

        sendGiftCountdownView.setComplete(new SendGiftCountdownView.CompleteListener() {
            @Override
            public void onComplete() {
                giftView.setVisibility(View.GONE);
            }
        });
        // 2 * 60 * 1000 = 120000 ms, which is two minutes. When the countdown completes, the
        // prompt hides itself.
        sendGiftCountdownView.startCountdown(2 * 60 * 1000);

        ImageView iv = giftView.findViewById(R.id.gift_iv);
        com.bumptech.glide.Glide.with(iv).load(giftData.icon).into(iv);
        sendGiftCountdownView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Sends the configured gift id with the configured count, then cancels the
                // countdown and hides the prompt.
                fragment.sendGift(String.valueOf(giftData.id), msgGiftInfo.num);
                sendGiftCountdownView.cancelCountdown();
                giftView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
