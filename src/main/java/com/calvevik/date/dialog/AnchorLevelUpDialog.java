/*
 * Plays a level-up animation from an SVGA asset with the anchor's level drawn into it, and closes
 * when the animation finishes. handleArguments reads the level. initView binds the image view and
 * pins the window to the top at wrap-content size. initData installs the finish callback before
 * starting the asset decode, then asks UserSession to refresh the user. The decode completes later
 * in onComplete, which fills three text slots in the animation, sets the drawable and starts
 * playback.
 */
package com.calvevik.date.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

//主播升级
public class AnchorLevelUpDialog extends BaseDialogFragment {

    private SVGAImageView svgaImageView;
    private int level;//等级
    private SVGAParser svgaParser;

    private String svgaFileName;

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // getInt returns 0 when the key is missing, so the animation would then show level 0.
        level = arguments.getInt("level");
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_level_up;
    }

    @Override
    protected void initView(View rootView) {
        svgaImageView = (SVGAImageView) findView(rootView, R.id.svgaimg_user_level_up);

        // If the window is null, its default size and position are kept.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.TOP;
            window.setAttributes(layoutParams);
        }

    }

    private void setupKeyListener() {
        // Installed before loadSvga so the callback is already in place when playback starts.
        // onFinished dismisses the dialog, and the other callbacks do nothing.
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                dismiss();
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });
    }

    private void loadSvga(){


        // Created on every load and captured by the completion callback; it is applied to the
        // first two text paints only.
        final Typeface typeface = Typeface.createFromAsset(requireContext().getAssets(), "fonts/Oswald_DemiBold.ttf");


        // The parser is created on first use and reused if loadSvga runs again.
        if (svgaParser==null){
            svgaParser = new SVGAParser(requireContext());
        }


        // The try covers only starting the decode; failures reported later arrive in onError
        // instead.
        try {
            svgaFileName = "anchor_level_up.svga";
            svgaParser.decodeFromAssets(svgaFileName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();

                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(requireContext().getResources().getColor(R.color.white));
                    textPaint.setTextSize(50);
                    textPaint.setTypeface(typeface);

                    TextPaint textPaint2 = new TextPaint();
                    textPaint2.setColor(requireContext().getResources().getColor(R.color.white));
                    textPaint2.setTextSize(30);
                    textPaint2.setTypeface(typeface);

                    TextPaint textPaint3 = new TextPaint();
                    textPaint3.setColor(requireContext().getResources().getColor(R.color.color_F9DB7D));
                    textPaint3.setTextSize(32);

                    // The keys text, text2 and text3 name text slots in the asset. Example: for
                    // level 5, slot text shows "5" in white at size 50 in the Oswald font, and
                    // text2 shows the level label at size 30. text3 shows the anchor_level_up
                    // string formatted with 5, at size 32 in color_F9DB7D with the default
                    // typeface.
                    dynamicEntity.setDynamicText(level+"",textPaint,"text");
                    dynamicEntity.setDynamicText(requireContext().getResources().getString(R.string.level),textPaint2,"text2");
                    dynamicEntity.setDynamicText(getContext().getString(R.string.anchor_level_up,level),textPaint3,"text3");

                    SVGADrawable svgaDrawable = new SVGADrawable(videoItem,dynamicEntity);
                    // The drawable is set and the view made visible before startAnimation. When
                    // playback ends, the callback set earlier dismisses the dialog.
                    svgaImageView.setImageDrawable(svgaDrawable);
                    svgaImageView.setVisibility(View.VISIBLE);
                    svgaImageView.startAnimation();
                }
                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        setupKeyListener();
        loadSvga();
        // Runs right after the decode is started, without waiting for the animation to load or
        // finish.
        UserSession.getInstance().refreshUser(false);
    }
}
