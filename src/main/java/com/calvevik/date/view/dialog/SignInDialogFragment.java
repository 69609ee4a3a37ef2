/*
 * Shows the outcome of a sign-in reward in one of three modes chosen by signInType. Mode 1 is a
 * successful claim. Mode 2 shows the claim conditions: a required day count and, optionally, a
 * level. Mode 3 is a failed claim that compares the required level with the user's current level.
 * In modes 1 and 2, giftType picks the reward blocks: 1 shows a coin amount with a flower icon, 2
 * a Glide-loaded package gift with its name, 3 both. Arguments from the factories are applied once
 * in initView, and a dialog opened with fromHome set posts an EventBus message when dismissed.
 */
package com.calvevik.date.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class SignInDialogFragment extends BaseDialogFragment {

    /**
     * Mode selector for initView. Any value other than 1, 2 or 3 leaves the title and description
     * as the layout defines them and the gift blocks at their layout visibility.
     */
    private int signInType;
    private int limitLevel;
    private String giftName;
    private String giftIcon;
    private int coin;
    private int day;
    private int giftType;
    /**
     * Only newInstanceWithHome sets this. newInstance leaves the key absent, so it reads back as
     * false and nothing is posted on dismiss.
     */
    private boolean fromHome;

    private TextView titleTv;
    private TextView descriptionTv;
    private RelativeLayout packageGiftLayout;
    private ImageView packageGiftImage;
    private TextView packageGiftCoinText;
    private RelativeLayout giftLayout;
    private ImageView giftImage;
    private TextView giftCoinText;

    /**
     * Packs every value into the arguments Bundle. handleArguments reads them back by the same
     * string keys, so a key renamed on one side must be renamed on the other.
     */
    public static SignInDialogFragment newInstance(int type, int limitLevel, String giftName,
                                                   String giftIcon, int coin, int day, int giftType) {
        SignInDialogFragment fragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("limitLevel", limitLevel);
        args.putString("giftName", giftName);
        args.putString("giftIcon", giftIcon);
        args.putInt("coin", coin);
        args.putInt("day", day);
        args.putInt("giftType", giftType);
        fragment.setArguments(args);
        return fragment;
    }

    public static SignInDialogFragment newInstanceWithHome(int type, int limitLevel, String giftName,
                                                           String giftIcon, int coin, int day, int giftType, boolean fromHome) {
        SignInDialogFragment fragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("limitLevel", limitLevel);
        args.putString("giftName", giftName);
        args.putString("giftIcon", giftIcon);
        args.putInt("coin", coin);
        args.putInt("day", day);
        args.putInt("giftType", giftType);
        args.putBoolean("fromHome", fromHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        signInType = bundle.getInt("type");
        limitLevel = bundle.getInt("limitLevel");
        giftName = bundle.getString("giftName");
        giftIcon = bundle.getString("giftIcon");
        coin = bundle.getInt("coin");
        day = bundle.getInt("day");
        giftType = bundle.getInt("giftType");
        fromHome = bundle.getBoolean("fromHome", false);
    }

    @Override
    protected void initView(View root) {
        ImageView closeIv = findView(root, R.id.dialog_sign_in_close_iv);
        TextView confirmTv = findView(root, R.id.dialog_sign_in_confirm_tv);
        // This has the same view id as userLevelRuleTv below, which is hidden at first. The rule
        // link can therefore only be tapped in mode 3, where that view is made visible again.
        TextView renewTv = findView(root, R.id.dialog_sign_in_user_level_rule_tv);
        confirmTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        renewTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                // Dismisses first, then opens the level rules page, whose address is the
                // concatenation of two ApiUrls constants.
                WebViewActivity.startWebView(requireContext(), ApiUrls.inviteBaseUrl + ApiUrls.ruleLevelUrl);
            }
        });

        closeIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        titleTv = findView(root,R.id.dialog_sign_in_title_tv);
        descriptionTv = findView(root,R.id.dialog_sign_in_des_tv);
        packageGiftLayout = findView(root,R.id.dialog_sign_in_package_gift_rl);
        packageGiftImage = findView(root, R.id.dialog_sign_in_package_gift_iv);
        packageGiftCoinText = findView(root, R.id.dialog_sign_in_package_gift_coin_tv);
        giftLayout = findView(root, R.id.dialog_sign_in_gift_rl);
        giftImage = findView(root, R.id.dialog_sign_in_gift_iv);
        giftCoinText = findView(root,R.id.dialog_sign_in_gift_coin_tv);
        CircleImageView avatarIv = findView(root,R.id.dialog_sign_in_avatar_iv);
        TextView userLevelRuleTv = findView(root, R.id.dialog_sign_in_user_level_rule_tv);
        TextView userLevel = findView(root, R.id.dialog_sign_in_user_level);
        // Avatar, rule link and level badge start hidden; only mode 3 shows them.
        avatarIv.setVisibility(View.GONE);
        userLevelRuleTv.setVisibility(View.GONE);
        userLevel.setVisibility(View.GONE);

        switch (signInType) {
            case 1:
                titleTv.setText(getString(R.string.take_success));
                // Each gift case sets both blocks' visibility explicitly; an unknown giftType
                // leaves them as laid out, and in this mode also leaves the description unset.
                switch (giftType) {
                    case 1:
                        packageGiftLayout.setVisibility(View.GONE);
                        giftLayout.setVisibility(View.VISIBLE);
                        giftImage.setImageResource(R.drawable.icon_sign_in_dialog_gift_flower);
                        // Example: coin 20 gives "+20" followed by the currency unit string.
                        giftCoinText.setText("+" + coin + getString(R.string.currency_unit));
                        descriptionTv.setText(getString(R.string.sign_in_des1));
                        break;
                    case 2:
                        packageGiftLayout.setVisibility(View.VISIBLE);
                        giftLayout.setVisibility(View.GONE);
                        descriptionTv.setText(getString(R.string.sign_in_des));
                        // giftIcon is loaded with Glide into the package block, and giftName is
                        // shown where a coin amount would be.
                        Glide.with(this).load(giftIcon).centerCrop().dontAnimate().into(packageGiftImage);
                        packageGiftCoinText.setText(giftName);
                        break;
                    case 3:
                        packageGiftLayout.setVisibility(View.VISIBLE);
                        giftLayout.setVisibility(View.VISIBLE);
                        giftImage.setImageResource(R.drawable.icon_sign_in_dialog_gift_flower);
                        giftCoinText.setText("+" + coin + getString(R.string.currency_unit));
                        Glide.with(this).load(giftIcon).centerCrop().dontAnimate().into(packageGiftImage);
                        packageGiftCoinText.setText(giftName);
                        descriptionTv.setText(getString(R.string.sign_in_des2));
                        break;
                }
                break;
            case 2:
                titleTv.setText(getString(R.string.take_condition));
                // The day count is formatted into the first condition sentence. The spans below
                // colour the first occurrence of its digits there, so the formatted text must
                // contain the number; otherwise indexOf gives -1 and setSpan throws on the
                // negative range.
                String day1 = getString(R.string.sign_in_take_limit1, day);
                if (limitLevel > 0) {
                    String levelStr = "Lv." + limitLevel;
                    String des = getString(R.string.sign_in_take_limit2, levelStr);
                    // The day sentence is the prefix of des, so span offsets computed in day1
                    // remain valid in the combined text. Example: day 7 and limitLevel 3 join the
                    // two sentences with a full-width comma and colour "7" and "Lv.3".
                    des = day1 + "，" + des;
                    SpannableString spannableString = new SpannableString(des);
                    int start = day1.indexOf(String.valueOf(day));
                    int end = start + String.valueOf(day).length();
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF008A)),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The second span colours the first "Lv.<n>" found in the combined string.
                    start =   des.indexOf(levelStr);
                    end = start + levelStr.length();
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF008A)),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descriptionTv.setText(spannableString);
                }else {
                    SpannableString spannableString = new SpannableString(day1);
                    int start = day1.indexOf(String.valueOf(day));
                    int end = start + String.valueOf(day).length();
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF008A)),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descriptionTv.setText(spannableString);
                }
                // Same gift display as mode 1, except the description keeps the condition text set
                // above.
                switch (giftType) {
                    case 1:
                        packageGiftLayout.setVisibility(View.GONE);
                        giftLayout.setVisibility(View.VISIBLE);
                        giftImage.setImageResource(R.drawable.icon_sign_in_dialog_gift_flower);
                        giftCoinText.setText("+" + coin + getString(R.string.currency_unit));
                        break;
                    case 2:
                        packageGiftLayout.setVisibility(View.VISIBLE);
                        giftLayout.setVisibility(View.GONE);
                        Glide.with(this).load(giftIcon).centerCrop().dontAnimate().into(packageGiftImage);
                        packageGiftCoinText.setText(giftName);
                        break;
                    case 3:
                        packageGiftLayout.setVisibility(View.VISIBLE);
                        giftLayout.setVisibility(View.VISIBLE);
                        giftImage.setImageResource(R.drawable.icon_sign_in_dialog_gift_flower);
                        giftCoinText.setText("+" + coin + getString(R.string.currency_unit));
                        Glide.with(this).load(giftIcon).centerCrop().dontAnimate().into(packageGiftImage);
                        packageGiftCoinText.setText(giftName);
                        break;
                }
                break;
            case 3:
                titleTv.setText(getString(R.string.take_fail));
                String des = "Lv." + limitLevel;
                // Without a logged-in user, the current level reads "Lv.0" and the avatar and
                // badge further down are not loaded.
                String currentLevel = UserSession.getInstance().getUser() != null ?
                        ("Lv." + UserSession.getInstance().getUser().getLevel()) : "Lv.0";
                String condition = getString(R.string.take_condition_text, des, currentLevel);
                SpannableString spannableString = new SpannableString(condition);
                // Colours the first occurrence of the required level. Example: if required and
                // current are both "Lv.5", the text contains the same string twice and only the
                // first one is coloured.
                int start = condition.indexOf(des);
                int end = start + des.length();
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF008A)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                descriptionTv.setText(spannableString);
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo != null) {
                    Glide.with(this).load(userInfo.getAvatar()).dontAnimate().centerCrop().into(avatarIv);
                    LevelBadgeHelper.setUserLevelBadge(null, userLevel, userInfo.getLevel());
                }
                // A failure shows no reward: both gift blocks are hidden and the user block is
                // shown.
                packageGiftLayout.setVisibility(View.GONE);
                giftLayout.setVisibility(View.GONE);
                avatarIv.setVisibility(View.VISIBLE);
                userLevelRuleTv.setVisibility(View.VISIBLE);
                userLevel.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sign_in_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.85f, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal (confirm, close, rule link or cancel), but posts the type-87 event
        // only for dialogs created with fromHome true.
        if (fromHome) {
            MsgEvent event = new MsgEvent();
            event.setType(87);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }
}
