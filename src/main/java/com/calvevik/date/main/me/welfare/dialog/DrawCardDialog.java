/*
 * Shows a full-screen, non-cancelable dialog that plays an SVGA animation from the app assets,
 * with the drawn gift's name and image injected into it, and then reveals two buttons that both
 * close it. newInstance packs the name, count and image URL into arguments, which handleArguments
 * reads back. initView hides and disables both buttons, initData hooks the animation's step and
 * finish callbacks, and onResume decodes and starts the animation once. When playback passes 40%
 * the buttons fade in over 200 ms and are enabled; they are also enabled when playback finishes,
 * so either path lets the user close the dialog.
 */
package com.calvevik.date.main.me.welfare.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.callback.AnimationCallback;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * 抽奖成功展示弹窗
 */
public class DrawCardDialog extends BaseDialogFragment {

    /**
     * Filled by handleArguments from the keys set in newInstance; giftName goes into the
     * animation's text layer and giftUrl into its image layer.
     */
    private String giftName, giftUrl;
    private int giftNumber;
    private SVGAImageView svgaImage;

    private ImageView exitView;
    private TextView submitView;

    /**
     * Guards setupKeyListener so the fade-in runs once, even though onStep keeps firing on every
     * frame past 40%.
     */
    private boolean animationStarted;
    /**
     * Set before decoding starts, so a later onResume, such as after returning from another
     * screen, does not decode and restart the animation again.
     */
    private boolean svgaLoaded;

    /**
     * Puts the values in an arguments Bundle so they survive fragment re-creation; the keys must
     * match the ones read in handleArguments.
     */
    public static DrawCardDialog newInstance(String name, int number, String url) {
        Bundle bundle = new Bundle();
        DrawCardDialog dialog = new DrawCardDialog();
        bundle.putString("gift_name", name);
        bundle.putString("gift_url", url);
        bundle.putInt("gift_number", number);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        giftName = arguments.getString("gift_name");
        giftUrl = arguments.getString("gift_url");
        giftNumber = arguments.getInt("gift_number");
    }

    @Override
    protected void initView(View rootView) {
        submitView = (TextView) findView(rootView, R.id.dialog_draw_card_submit_tv);
        // Starts invisible; setupKeyListener fades it to full alpha.
        submitView.setAlpha(0f);
        submitView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        exitView = (ImageView) findView(rootView, R.id.dialog_draw_card_exit_iv);
        exitView.setAlpha(0f);
        exitView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        svgaImage = (SVGAImageView) findView(rootView, R.id.dialog_draw_card_svga);

        // Disabled as well as transparent, so taps on the invisible buttons do nothing until the
        // animation unlocks them.
        exitView.setEnabled(false);
        submitView.setEnabled(false);
    }

    @Override
    protected void initData() {
        // Back presses and outside taps do not close the dialog, so the two buttons are the way
        // out.
        setCancelable(false);

        svgaImage.setCallback(new AnimationCallback() {
            @Override
            public void onFinished() {
                // Enables the buttons at the end of playback even if the 40% fade-in never ran.
                exitView.setEnabled(true);
                submitView.setEnabled(true);
            }

            @Override
            public void onStep(int frame, double percentage) {
                // Ignores steps once the exit icon is fully visible, and ignores any percentage
                // outside 0..1.
                if (exitView.getAlpha() >= 1f || percentage > 1d || percentage < 0d) {
                    return;
                }

                // Example: a step at 0.39 does nothing, while 0.4 and every later step call
                // setupKeyListener; only the first of these calls starts the fade-in.
                if (percentage >= 0.4d) {
                    setupKeyListener();
                }
            }
        });
    }

    private void setupKeyListener() {
        if (animationStarted) {
            return;
        }
        animationStarted = true;

        // Fades the exit icon in linearly over 200 ms. The start action fades the exit label and
        // the submit button at the same time, and the end action enables both buttons.
        exitView.animate()
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        exitView.setEnabled(true);
                        submitView.setEnabled(true);
                    }
                }).withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        //退出与确定
                        rootView.findViewById(R.id.dialog_draw_card_exit_word_tv).animate().alpha(1f).setDuration(200).start();
                        submitView.animate()
                                .alpha(1f)
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(200)
                                .start();
                    }
                }).start();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_draw_card_layout;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the full width and height of the window so the animation can fill the screen.
        setDialogSize(1f, 1f);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (svgaLoaded) {
            return;
        }
        svgaLoaded = true;
        // Decodes the asset through the shared parser; the completion callback can arrive after
        // the dialog has gone away.
        SVGAParser.Companion.shareParser().decodeFromAssets("welfare_draw_card_.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                Logger.debug("onComplete====>");
                // Skips setup once the dialog is marked destroyed, because requireContext and the
                // views would no longer be usable.
                if (destroyed) {
                    return;
                }
                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.parseColor("#F0C486"));
                // A text size of 5.5 dp is converted to pixels for the current screen density.
                textPaint.setTextSize(AppUtils.dpToPx(requireContext(), 5.5f));
                // Swaps the text on the layer keyed "text" for the formatted prize string, and the
                // image on the layer keyed "gift_dsk" for the one loaded from giftUrl; these keys
                // must match layer names in the asset.
                dynamicEntity.setDynamicText(getString(R.string.draw_card_prize, giftName), textPaint, "text");
                dynamicEntity.setDynamicImage(giftUrl, "gift_dsk");
                SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                svgaImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                svgaImage.setImageDrawable(drawable);
                // Starting playback here begins the onStep and onFinished callbacks set in
                // initData.
                svgaImage.startAnimation();
            }

            @Override
            public void onError() {
                // On a decode failure only a debug line is logged.
                Logger.debug("onError====>");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clears the callback before the views are released, so late onStep or onFinished calls
        // cannot reach them.
        if (svgaImage != null) {
            svgaImage.setCallback(null);
        }
        super.onDestroyView();
    }
}
