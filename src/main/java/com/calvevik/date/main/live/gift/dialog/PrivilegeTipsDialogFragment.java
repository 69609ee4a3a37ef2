/*
 * Shows a prompt explaining why a privilege is locked, with an avatar, a title chosen by type, and
 * confirm and cancel buttons. The factory stores the type, limits and avatar in arguments that
 * handleArguments restores. initView then builds the whole view, and initData does nothing. For
 * the noble type, confirm opens the nobility page; for every other type it just closes the dialog.
 */
package com.calvevik.date.main.live.gift.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.me.nobility.NobilityActivity;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class PrivilegeTipsDialogFragment extends BaseDialogFragment {


    private String avatar;
    private int type;//1-noble,2-user_level,3-guard
    private int limitLevel;
    private int limitNobleId;
    /**
     * Set through setTipsText before initView runs; when non-empty it replaces whatever title the
     * type chose.
     */
    public String tipsText;

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }

    public static PrivilegeTipsDialogFragment newInstance(int type, String avatarUrl, int limitLevel, int limitNobleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("limit_level", limitLevel);
        bundle.putInt("limit_noble_id", limitNobleId);
        bundle.putString("avatar", avatarUrl);
        PrivilegeTipsDialogFragment privilegeTipsDialogFragment = new PrivilegeTipsDialogFragment();
        privilegeTipsDialogFragment.setArguments(bundle);
        return privilegeTipsDialogFragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        this.type = bundle.getInt("type");
        this.limitLevel = bundle.getInt("limit_level");
        this.limitNobleId = bundle.getInt("limit_noble_id");
        this.avatar = bundle.getString("avatar");
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_privilege_tips_layout;
    }

    @Override
    protected void initView(View view) {
        CircleImageView avatarIv = findView(view, R.id.dialog_fragment_privilege_tips_iv);
        // An empty or missing URL shows the bundled default avatar instead of loading one.
        if (TextUtils.isEmpty(avatar)) {
            avatarIv.setImageResource(R.drawable.icon_user_default_avatar);
        } else {
            ImageLoader.loadImage(requireContext(), avatar, avatarIv);
        }
        TextView titleTv = findView(view, R.id.dialog_fragment_privilege_tips_title_tv);
        TextView confirmTv = findView(view, R.id.dialog_fragment_privilege_tips_confirm_tv);
        confirmTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Noble prompts open NobilityActivity at limitNobleId and stay open, and nothing
                // happens when UserSession has no user. All other types simply dismiss.
                if (type == 1) {
                    if (UserSession.getInstance().getUser() != null) {
                        NobilityActivity.start(requireContext(), limitNobleId);
                    }
                } else {
                    dismiss();
                }
            }
        });
        TextView cancelTv = findView(view, R.id.dialog_fragment_privilege_tips_cancel_tv);
        cancelTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        // Types outside 1 to 3 match no case and keep the layout's own title and button styling.
        switch (type) {
            case 1:
                String[] nobleArray = getResources().getStringArray(R.array.noble_arr);
                confirmTv.setText(getString(R.string.check_now));
                // limitNobleId is 1-based, so 3 picks nobleArray[2]; an out-of-range id leaves the
                // title from the layout.
                if (limitNobleId >= 1 && limitNobleId <= nobleArray.length) {
                    titleTv.setText(getString(R.string.open_noble_hint, nobleArray[limitNobleId - 1]));
                }
                confirmTv.setBackgroundResource(R.drawable.shape_privilege_tips_noble_bg);
                break;
            case 2:
                confirmTv.setTextColor(getResources().getColor(R.color.white));
                confirmTv.setBackgroundResource(R.drawable.shape_privilege_tips_user_level_bg);
                titleTv.setText(getString(R.string.user_level_hint, limitLevel));
                // Types 2 and 3 are single-button notices, so cancel is hidden and confirm just
                // closes the dialog.
                cancelTv.setVisibility(View.GONE);
                confirmTv.setText(getString(R.string.i_know_l));
                break;
            case 3:
                titleTv.setText(getString(R.string.user_guard_hint));
                cancelTv.setVisibility(View.GONE);
                confirmTv.setTextColor(getResources().getColor(R.color.white));
                confirmTv.setText(getString(R.string.i_know_l));
                confirmTv.setBackgroundResource(R.drawable.shape_privilege_tips_guard_bg);
                break;
        }
        // Checked last so that a custom text wins over the type-based title.
        if (!TextUtils.isEmpty(tipsText)) {
            titleTv.setText(tipsText);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart, once the dialog window exists.
        setDialogSize(0.9f,0);
    }
}
