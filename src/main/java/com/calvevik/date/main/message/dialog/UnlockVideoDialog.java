/*
 * Tells the user that a video or voice call is locked and shows the intimacy value needed to
 * unlock it, with two ways forward: giving gifts or going to chat. newInstance stores the call
 * kind and the value as arguments, handleArguments reads them back, and initView builds the
 * highlighted text and the click handlers from them. Each button notifies the
 * OnUnlockVideoListener if one is set and then closes the dialog.
 */
package com.calvevik.date.main.message.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class UnlockVideoDialog extends BaseDialogFragment {


    private boolean                 isVideo;
    private int                     intimacyValue;

    private OnUnlockVideoListener listener;

    public void setCancelListener(OnUnlockVideoListener listener) {
        this.listener = listener;
    }

    public static UnlockVideoDialog newInstance(boolean isVideo, int intimacyValue){
        Bundle args=new Bundle();
        args.putBoolean("is_video",isVideo);
        args.putInt("intimacy_val", intimacyValue);
        UnlockVideoDialog instance=new UnlockVideoDialog();
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        isVideo = arguments.getBoolean("is_video");
        // A missing key reads as false and 0, so the prompt would treat the call as voice and show
        // "0℃".
        intimacyValue = arguments.getInt("intimacy_val");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_unlock_vidoe_audio_layout;
    }

    @Override
    protected void initView(View rootView) {
        ImageView unlockIv = (ImageView) findView(rootView, R.id.unlock_iv);
        // The icon's selected state marks a voice call: it is true when isVideo is false and false
        // for video.
        unlockIv.setSelected(isVideo ? false : true);
        TextView unlockTipsTv = (TextView) findView(rootView, R.id.unlock_tips_tv);
        // For an intimacy value of 30 this gives "30℃". That string is both inserted into the
        // template and searched for below.
        String power = intimacyValue + "℃";
        String str = getString( R.string.unlock_video_voice_tips, power, getString(isVideo ? R.string.video_call : R.string.voice_call));
        SpannableString ss = new SpannableString(str);
        // Colours the first place where the value appears in the text. If "30℃" starts at index 5,
        // the span covers 5 up to 8, because power is 3 characters long.
        int offset = str.indexOf(power);
        int end = offset + power.length();
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFB04B)), offset, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unlockTipsTv.setText(ss);

        findView(rootView, R.id.giving_gifts_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null)
                    listener.onGiveGiftsClick();
                // The dialog closes even when no listener is set.
                dismiss();
            }
        });
        findView(rootView, R.id.to_chat_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null)
                    listener.onChatClick();
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.85f, 0);
    }

    public interface OnUnlockVideoListener{

        void onGiveGiftsClick();
        void onChatClick();
    }
}
