/*
 * Shows a frameless dialog that introduces one noble privilege: an icon, a title and a
 * description, all chosen by level. onCreate reads level and nobleType from the arguments and sets
 * the style. onViewCreated binds the views, fills them and attaches the dismiss listeners. onStart
 * then fixes the window width. The title and the description come from two parallel arrays of
 * eleven resource ids, indexed by the same level.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvevik.date.R;
import com.calvevik.date.utils.NobleIcons;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class NobleRightIntroductionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * 权益下标，对应标题与介绍数组
     */
    private int level;

    /**
     * Stays -1 until onCreate reads it from the arguments. It is passed unchanged to NobleIcons
     * together with level.
     */
    private int nobleType = -1;

    /**
     * Both values are kept in the arguments, so a dialog re-created with its activity still has
     * them.
     */
    public NobleRightIntroductionDialog(int nobleType, int level) {
        Bundle args = new Bundle();
        args.putInt("level", level);
        args.putInt("nobleType", nobleType);
        setArguments(args);
    }

    /**
     * The framework uses this no-argument constructor when it re-creates the dialog; both values
     * then come from the restored arguments.
     */
    public NobleRightIntroductionDialog() {
    }

    private View rootView;

    private ImageView iconView;

    private TextView titleText;

    private TextView contentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        level = getArguments().getInt("level");
        nobleType = getArguments().getInt("nobleType");
        // setStyle has to be called before the dialog is created, which is why it sits in
        // onCreate.
        setStyle(STYLE_NO_FRAME, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_noble_right_introduction, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        adjustWindowSize();
    }

    /**
     * The return type is inferred at the call site, so assigning the result to the wrong view type
     * fails with a ClassCastException. It only works after onCreateView has set rootView.
     */
    public final <T extends View> T findViewOf(int resId) {
        return rootView.findViewById(resId);
    }

    private void adjustWindowSize() {
        // getDialog() can return null, for example when the fragment is not shown as a dialog, so
        // the window is resized only when both the dialog and its window exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_200);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views must be bound before fillContent writes into them.
        bindViews();
        fillContent();
        setClickListeners();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void bindViews() {
        iconView = findViewOf(R.id.iv_noble_right_introduction_icon);
        titleText = findViewOf(R.id.tv_noble_right_introduction_title);
        contentText = findViewOf(R.id.tv_noble_right_introduction_content);
    }

    private void fillContent() {
        // The range 0 to 10 matches the eleven entries in each array; for any other level the
        // views keep whatever the layout gives them. For example, level 3 selects enter_effect as
        // the title and enter_effect_introduction as the text.
        if (level >= 0 && level <= 10) {
            // The icon depends on both nobleType and level, while the title and text depend on
            // level alone.
            iconView.setImageResource(NobleIcons.getNobleRightIcon(nobleType, level));
            titleText.setText(new int[]{
                    R.string.nobility_icon,
                    R.string.avatar_frame,
                    R.string.noble_gift,
                    R.string.enter_effect,
                    R.string.message_background,
                    R.string.nobility_info_card,
                    R.string.luxury_car,
                    R.string.danmaku,
                    R.string.world_broadcast,
                    R.string.invisibility,
                    R.string.cant_block
            }[level]);
            contentText.setText(new int[]{
                    R.string.nobility_icon_introduction,
                    R.string.avatar_frame_introduction,
                    R.string.noble_gift_introduction,
                    R.string.enter_effect_introduction,
                    R.string.message_background_introduction,
                    R.string.nobility_info_card_introduction,
                    R.string.luxury_car_introduction,
                    R.string.danmaku_introduction,
                    R.string.world_broadcast_introduction,
                    R.string.invisibility_introduction,
                    R.string.cant_block_introduction
            }[level]);
        }
    }

    private void setClickListeners() {
        findViewOf(R.id.fl_noble_right_introduction_close).setOnClickListener(this);
        findViewOf(R.id.tv_noble_right_introduction_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close area and the confirm text both do nothing more than dismiss the dialog.
        if (id == R.id.fl_noble_right_introduction_close || id == R.id.tv_noble_right_introduction_confirm) {
            dismiss();
        }
        // Reports every click to analytics after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This hook and the overrides below do nothing except forward lifecycle and visibility
        // changes to the analytics helper.
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
