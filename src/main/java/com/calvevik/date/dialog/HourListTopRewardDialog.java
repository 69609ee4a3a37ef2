/*
 * Shows a full-screen reward popup for the hourly ranking in one of three layouts, chosen by the
 * "type" argument. Type 1 plays an animation loaded from a URL and highlights the flower count.
 * Type 2 plays a bundled animation with a white message. Any other type shows a card with the
 * signed-in user's avatar and rank. The constructors only pack values into the arguments bundle
 * and keep the activity; initData reads them back into the fields that the animation callback and
 * click handlers use later. The action button either enters a live room or follows a user, and
 * each success path ends in dismiss(), which also notifies the listener given to
 * setCancelListener.
 */
package com.calvevik.date.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.calvevik.base.click.SafeClickListener;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.greenrobot.eventbus.EventBus;

import java.net.MalformedURLException;
import java.net.URL;

public class HourListTopRewardDialog extends BaseDialogFragment {
    private CircleImageView avatarView;
    private TextView rewardContent;
    private Button knowButton;
    private SVGAImageView svgaImage;
    private CardView topRewardCard;
    private LinearLayout top1RewardLayout;
    private TextView top1RewardContent;
    private Button lookLiveButton;
    /**
     * Called by dismiss() and by the dialog's own dismiss callback registered in initData; when
     * null, nobody is told.
     */
    private DismissListener dismissListener2;
    /**
     * One instance serves both decode paths in initData, so both animations get the same avatar
     * overlay.
     */
    private final SvgaCallback svgaCallback = new SvgaCallback();
    /**
     * Set only by the argument constructors, so it stays null after the framework re-creates the
     * fragment through the empty constructor; enterLiveRoom then closes the dialog instead of
     * navigating.
     */
    private FragmentActivity activity;
    /**
     * ownerRid, roomRid, isOwner and userId are filled only for types 1 and 2; they drive both the
     * button's visibility and its click action.
     */
    private String ownerRid;
    private String roomRid;
    private String avatarUrl;
    private boolean isLive;
    private boolean isOwner;
    private String userId;

    /**
     * Used when the framework re-creates the fragment; the values come back from the saved
     * arguments, but the activity field does not.
     */
    public HourListTopRewardDialog() {
    }

    /**
     * Carries every argument initData reads for type 1: url is the animation source, and top and
     * flowerCount fill the ranking text.
     */
    public HourListTopRewardDialog(FragmentActivity activity, String flowerCount, String avatar, String name, int top, String rid, String id, String ownerRid, boolean isOwner, String url, int type, boolean isLive) {
        Bundle bundle = new Bundle();
        bundle.putString("flowerCount", flowerCount);
        bundle.putString("avatar", avatar);
        bundle.putInt("top", top);
        bundle.putString("name", name);
        bundle.putString("rid", rid);
        bundle.putString("id", id);
        bundle.putBoolean("isOwner", isOwner);
        bundle.putString("url", url);
        bundle.putInt("type", type);
        bundle.putString("ownerRid", ownerRid);
        bundle.putBoolean("isLive", isLive);
        this.activity = activity;
        setArguments(bundle);
    }

    /**
     * Carries the values the type 2 layout reads; flowerCount, top and url are absent because that
     * branch never reads them.
     */
    public HourListTopRewardDialog(FragmentActivity activity, String avatar, String name, String id, String rid, String ownerRid, boolean isOwner, int type, boolean isLive) {
        Bundle bundle = new Bundle();
        bundle.putString("avatar", avatar);
        bundle.putInt("type", type);
        bundle.putString("id", id);
        bundle.putString("rid", rid);
        bundle.putString("name", name);
        bundle.putBoolean("isOwner", isOwner);
        bundle.putString("ownerRid", ownerRid);
        bundle.putBoolean("isLive", isLive);
        this.activity = activity;
        setArguments(bundle);
    }

    /**
     * Carries only what the card layout reads; with no avatar key, avatarUrl falls back to the
     * empty default.
     */
    public HourListTopRewardDialog(FragmentActivity activity, String flowerCount, int top, int type, boolean isLive) {
        Bundle bundle = new Bundle();
        bundle.putString("flowerCount", flowerCount);
        bundle.putInt("top", top);
        bundle.putInt("type", type);
        bundle.putBoolean("isLive", isLive);
        this.activity = activity;
        setArguments(bundle);
    }


    /**
     * Removes this instance before showing it again under the same tag. Once the manager has saved
     * its state, a normal commit would throw IllegalStateException, so that case takes the
     * state-loss path.
     */
    public void show2(FragmentManager manager) {
        if (!manager.isStateSaved()) {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, "HourListFlowerRewardDia");
        } else {
            showAllowingStateLoss(manager);
        }
    }

    /**
     * Same steps as the normal path of show2, but the removal is committed with state loss allowed
     * and the show goes through the base class's showSafely.
     */
    public void showAllowingStateLoss(FragmentManager manager) {
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
        super.showSafely(manager, "HourListFlowerRewardDia");
    }

    @Override
    protected void initView(View rootView) {
        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_anchor_avatar);
        rewardContent = (TextView) rootView.findViewById(R.id.tv_reward_content);
        knowButton = (Button) rootView.findViewById(R.id.btn_know);
        svgaImage = (SVGAImageView) rootView.findViewById(R.id.svgaimg_hour_list_top);
        topRewardCard = (CardView) rootView.findViewById(R.id.card_top_reward);
        top1RewardLayout = (LinearLayout) rootView.findViewById(R.id.ll_top1_reward);
        top1RewardContent = (TextView) rootView.findViewById(R.id.tv_top1_reward_content);
        lookLiveButton = (Button) rootView.findViewById(R.id.btn_look_live);
    }

    @Override
    protected void initData() {
        // Without arguments there is nothing to show, so the dialog closes at once.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }
        String flowerCount = getArguments().getString("flowerCount");
        // Stays empty rather than null when no avatar was passed, as with the card constructor.
        avatarUrl = getArguments().getString("avatar", "");
        int type = getArguments().getInt("type");
        isLive = getArguments().getBoolean("isLive");
        if (type == 1) {
            svgaImage.setVisibility(View.VISIBLE);
            top1RewardLayout.setVisibility(View.VISIBLE);
            topRewardCard.setVisibility(View.GONE);
            roomRid = getArguments().getString("rid");
            userId = getArguments().getString("id");
            int top = getArguments().getInt("top");
            String name = getArguments().getString("name");
            isOwner = getArguments().getBoolean("isOwner");
            ownerRid = getArguments().getString("ownerRid");
            String url = getArguments().getString("url");
            // The button is hidden only when the screen is live and ownerRid equals roomRid. For
            // example, isLive true with ownerRid "7" and rid "7" gives GONE; isLive false always
            // shows it.
            if (!isLive) {
                lookLiveButton.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.equals(ownerRid, roomRid)) {
                    lookLiveButton.setVisibility(View.VISIBLE);
                } else {
                    lookLiveButton.setVisibility(View.GONE);
                }
            }

            // The label mirrors the click rule in bindClickListeners. isLive true and isOwner
            // false shows look_live and enters the room. Every other mix shows attention and
            // follows the user.
            lookLiveButton.setText(!isLive ? getString(R.string.attention) : isOwner ? getString(R.string.attention) : getString(R.string.look_live));
            top1RewardContent.setText(String.format(getString(R.string.hour_list_flower_reward), name, top, flowerCount));
            SVGAParser svgaParser = new SVGAParser(requireActivity());
            try {
                // The parser reports back through svgaCallback. A malformed url only prints a
                // stack trace, so the text still shows without an animation.
                svgaParser.decodeFromURL(new URL(url), svgaCallback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // 创建 SpannableString 对象
            String text = top1RewardContent.getText().toString();
            // Colours the first occurrence of flowerCount in the formatted text. For example,
            // "520" found at index 10 spans characters 10 to 13, with the end excluded.
            SpannableString spannableString = new SpannableString(text);
            // 设置要改变样式的文字颜色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_FFC900));
            // 设置要改变文字样式的起始位置和终止位置
            spannableString.setSpan(colorSpan, text.indexOf(flowerCount), text.indexOf(flowerCount) + flowerCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 将 SpannableString 对象设置给 TextView
            top1RewardContent.setText(spannableString);
        } else if (type == 2) {
            // Type 2 shows a name-only message in white, with no highlighted count and an
            // animation read from the app's assets.
            svgaImage.setVisibility(View.VISIBLE);
            top1RewardLayout.setVisibility(View.VISIBLE);
            topRewardCard.setVisibility(View.GONE);
            roomRid = getArguments().getString("rid");
            ownerRid = getArguments().getString("ownerRid");
            String name = getArguments().getString("name");
            isOwner = getArguments().getBoolean("isOwner");
            userId = getArguments().getString("id");
            if (!isLive) {
                lookLiveButton.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.equals(ownerRid, roomRid)) {
                    lookLiveButton.setVisibility(View.VISIBLE);
                } else {
                    lookLiveButton.setVisibility(View.GONE);
                }
            }
            lookLiveButton.setText(!isLive ? getString(R.string.attention) : isOwner ? getString(R.string.attention) : getString(R.string.look_live));

            top1RewardContent.setTextColor(getContext().getResources().getColor(R.color.white));
            top1RewardContent.setText(String.format(getString(R.string.hour_list_top_no_act), name));
            SVGAParser svgaParser = new SVGAParser(requireActivity());
            // The bundled animation also passes through svgaCallback, so it gets the same avatar
            // overlay as type 1.
            svgaParser.decodeFromAssets("hour_list_no_act.svga", svgaCallback);

        } else {
            // Card layout: the avatar comes from the current session user, not from the avatar
            // argument.
            svgaImage.setVisibility(View.GONE);
            topRewardCard.setVisibility(View.VISIBLE);
            top1RewardLayout.setVisibility(View.GONE);
            int top = getArguments().getInt("top");
            UserInfo user = UserSession.getInstance().getUser();
            Glide.with(requireContext()).load(user.getAvatar()).into(avatarView);
            rewardContent.setText(String.format(getString(R.string.hour_list_flower_reward2), top, flowerCount));
            // 创建 SpannableString 对象
            String text = rewardContent.getText().toString();
            // Same highlighting as type 1, but in red_rose. For example, a count "88" found at
            // index 5 colours characters 5 to 7.
            SpannableString spannableString = new SpannableString(text);
            // 设置要改变样式的文字颜色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_rose));
            // 设置要改变文字样式的起始位置和终止位置
            spannableString.setSpan(colorSpan, text.indexOf(flowerCount), text.indexOf(flowerCount) + flowerCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 将 SpannableString 对象设置给 TextView
            rewardContent.setText(spannableString);
        }

        // getDialog() can be null, so the forwarding listener is attached only when a dialog
        // exists.
        if (getDialog() != null) {
            getDialog().setOnDismissListener((final DialogInterface dialog) -> dispatchDismiss(dialog));
        }
        bindClickListeners();
    }

    /**
     * The dialog argument is ignored; the only effect is notifying dismissListener2.
     */
    private void dispatchDismiss(DialogInterface dialog) {
        if (dismissListener2 != null) {
            dismissListener2.onDialogDismiss();
        }
    }

    /**
     * Binds the avatar URL, with an image-processing query appended, to the "Avatar" key, so the
     * animation layer with that key draws the avatar.
     */
    private SVGADynamicEntity setupKeyListener() {
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        dynamicEntity.setDynamicImage(avatarUrl + "?x-oss-process=image/circle,r_400/format,png", "Avatar");
        return dynamicEntity;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener2 != null) {
            dismissListener2.onDialogDismiss();
        }
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_hour_list_flower_reward;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1f, 1f);
    }

    /**
     * Stores the listener used by dismiss() and by dispatchDismiss; pass null to stop
     * notifications.
     */
    public void setCancelListener(DismissListener dismissListener2) {
        this.dismissListener2 = dismissListener2;
    }

    public interface DismissListener {
        void onDialogDismiss();
    }

    /**
     * Runs when a decode started in initData finishes. The null check covers a result that arrives
     * while svgaImage is still unset.
     */
    private class SvgaCallback implements SVGAParser.ParseCompletion {

        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            if (svgaImage != null) {
                // Builds a fresh dynamic entity on each completion, so the overlay uses avatarUrl
                // as it is at that moment.
                SVGADrawable svgadrawable = new SVGADrawable(videoItem, setupKeyListener());
                svgaImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                svgaImage.setImageDrawable(svgadrawable);
                svgaImage.startAnimation();
            }
        }

        @Override
        public void onError() {

        }
    }

    /**
     * Both the know button and a tap on the animation close the dialog; only the action button
     * does network work.
     */
    private void bindClickListeners() {
        knowButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
            }
        });
        lookLiveButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // For example, isLive true, ownerRid "7", roomRid "3" and isOwner false calls
                // enterLiveRoom("7"). With isLive false, the same values call followUser(userId).
                if (isLive && !TextUtils.equals(ownerRid, roomRid) && !isOwner) {
                    //进直播间
                    enterLiveRoom(ownerRid);
                } else {
                    followUser(userId);
                }
            }
        });
        svgaImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
            }
        });
    }


    /**
     * Navigates only while the kept activity is alive; otherwise the dialog just closes. The
     * result is observed with this fragment as lifecycle owner, so it is not delivered after the
     * fragment is destroyed.
     */
    private void enterLiveRoom(String rid) {
        String token = PreferenceStore.getString2("access_token");
        if (activity != null && !activity.isFinishing()) {
            LiveEnterRepository.getInstance().enterLive(token,rid).observe(this, data -> {
                // A null context means the fragment is detached, where requireContext() below
                // would throw.
                if (getContext() == null) {
                    return;
                }
                // A failed enter sends no event and leaves the dialog open.
                if (data.success) {
                    MsgEvent msgEvent = new MsgEvent();
                    // Posts the event with the chat room id held before navigating, then opens the
                    // new room using the type from the response, and closes the dialog.
                    msgEvent.setType(80);
                    msgEvent.setChatRoomId(NimChatRoomManager.getInstance().getRoomId2());
                    EventBus.getDefault().post(msgEvent);
                    ActivityNavigator.startLiveRoomWithGift(requireContext(), data, data.mData.getInfo().getType(), false, 0, false, 2, "");
                    dismiss();
                }

            });
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Sends status "1" for userId with the stored access token. Success shows a toast and closes
     * the dialog; an error only shows its message and leaves the dialog open.
     */
    private void followUser(String userId) {
        String token = PreferenceStore.getString2("access_token");
        //关注
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .addParam("access_token", token)
                .addParam("user_id", userId)
                .addParam("status", "1");
        request.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                // Skips the toast and dismiss once the base class marks the fragment destroyed,
                // since both need a live context.
                if (destroyed) {
                    return;
                }
                ToastUtils.showToast((Object) getContext().getString(R.string.attention_success));
                dismiss();
            }

            @Override
            public void onError(ApiException exception) {
                ToastUtils.showToast((Object) exception.getMessage());
            }
        });
    }
}
