/*
 * Lets the user pick how many experience cards to use, from 1 up to a maximum, then passes that
 * count to the activity-shared GiftViewModel and closes. The factory packs the card settings into
 * arguments, and handleArguments reads them back. initView loads the card image and finds the
 * controls. initData then draws the count and description and wires the minus, plus and use
 * buttons, and each count change rewrites the number and recomputes the total days shown.
 */
package com.calvevik.date.main.live.gift.dialog;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ExperienceCardDialogFragment extends BaseDialogFragment {

    private int type;
    private int cardDays;
    private int cardMaxNum;
    private int outId;
    private String iconUrl;
    private TextView numTv, desTv;
    private TextView useTv;
    private ImageView lessIv, addIv;
    private int currentNum = 1;

    /**
     * The bundle keys written here must match the ones read back in handleArguments.
     */
    public static ExperienceCardDialogFragment newInstance(int type, int cardDays, int cardMaxNum, int outId, String iconUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("card_days", cardDays);
        bundle.putInt("card_max_num", cardMaxNum);
        bundle.putInt("out_id", outId);
        bundle.putString("icon_url", iconUrl);
        ExperienceCardDialogFragment experienceCardDialogFragment = new ExperienceCardDialogFragment();
        experienceCardDialogFragment.setArguments(bundle);
        return experienceCardDialogFragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        this.type = bundle.getInt("type");
        this.cardDays = bundle.getInt("card_days");
        this.cardMaxNum = bundle.getInt("card_max_num");
        this.outId = bundle.getInt("out_id");
        this.iconUrl = bundle.getString("icon_url");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the dialog in onStart, once its window exists.
        setDialogSize(0.85f, 0);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_experience_card_layout;
    }

    @Override
    protected void initView(View view) {
        ImageView exitIv = findView(view, R.id.dialog_experience_card_exit_iv);
        exitIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        // A non-empty iconUrl wins. Otherwise a bundled icon from NobleIcons is used only for type
        // 1 with a positive outId, and a non-positive icon result leaves the image untouched.
        ImageView cardIv = findView(view, R.id.dialog_experience_card_iv);
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(requireActivity()).load(iconUrl)
                    .centerCrop().circleCrop()
                    .into(cardIv);
        } else {
            if (type == 1) {
                if (outId > 0) {
                    int icon = NobleIcons.getNobleBigIcon(outId);
                    if (icon > 0) {
                        cardIv.setImageResource(icon);
                    }
                }
            }
        }
        desTv = findView(view, R.id.dialog_experience_card_des_tv);
        numTv = findView(view, R.id.dialog_experience_card_num_tv);
        lessIv = findView(view, R.id.dialog_experience_card_less_iv);
        addIv = findView(view, R.id.dialog_experience_card_add_iv);
        useTv = findView(view, R.id.dialog_experience_card_use_tv);
    }

    private void setupKeyListener() {
        numTv.setText(String.valueOf(currentNum));
    }

    /**
     * Only type 1 with outId in 1..length of noble_arr gets a description, and outId is 1-based,
     * so outId 2 selects the second name. In any other case desTv keeps its previous text.
     */
    private void refreshDesc() {
        if (type == 1) {
            String[] nobleArray = getResources().getStringArray(R.array.noble_arr);
            if (outId >= 1 && outId <= nobleArray.length) {
                // Total days scale with the count: with cardDays 7 and currentNum 3 the text shows
                // 21, and that number is coloured red_rose.
                int days = cardDays * currentNum;
                String text = getString(R.string.experience_card_des, nobleArray[outId - 1], days);
                SpannableString spannableString = new SpannableString(text);
                String convertDays = String.valueOf(days);
                // The span covers the first place where the day number's digits appear in the
                // formatted text.
                int start = text.indexOf(convertDays);
                int end = start + convertDays.length();
                spannableString.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.red_rose)), start, end
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                desTv.setText(spannableString);
            }
        }
    }

    @Override
    protected void initData() {
        // The view model is scoped to the activity, so the count set here reaches anything else in
        // that activity that reads the same GiftViewModel.
        GiftViewModel viewModel = ViewModelProviders.of(requireActivity()).get(GiftViewModel.class);
        refreshDesc();
        setupKeyListener();
        // Minus starts greyed because the count starts at 1, and plus starts greyed only when
        // cardMaxNum is exactly 1.
        lessIv.setColorFilter(getResources().getColor(R.color.color_c1), PorterDuff.Mode.SRC_IN);
        if (currentNum == cardMaxNum) {
            addIv.setColorFilter(getResources().getColor(R.color.color_c1), PorterDuff.Mode.SRC_IN);
        }
        useTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The chosen count is sent only from this button; closing through the exit icon
                // leaves the view model unchanged.
                viewModel.setComboCount(currentNum);
                dismiss();
            }
        });

        lessIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys minus when this step lands on 1. If the count is already 1, num is 0 and
                // the click is only reported to Sensors Data before returning. A real step
                // re-enables plus, since the count drops below its limit.
                int num = currentNum - 1;
                if (num == 1) {
                    lessIv.setColorFilter(getResources().getColor(R.color.color_c1), PorterDuff.Mode.SRC_IN);
                }
                if (num < 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                addIv.clearColorFilter();
                currentNum--;
                setupKeyListener();
                refreshDesc();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys plus when this step reaches cardMaxNum. A step past cardMaxNum or past 999
                // is ignored and only tracked, so with cardMaxNum 1200 the count stops at 999.
                int num = currentNum + 1;
                if (num == cardMaxNum) {
                    addIv.setColorFilter(getResources().getColor(R.color.color_c1), PorterDuff.Mode.SRC_IN);
                }
                if (num > cardMaxNum || num > 999) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                currentNum++;
                lessIv.clearColorFilter();
                setupKeyListener();
                refreshDesc();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
