/*
 * Pops up a card announcing a reached level in one of two looks, chosen by the sex argument, with
 * a button that opens an H5 page and a close button. newInstance packs level, sex and avatar URL
 * into the fragment arguments. The BaseDialogFragment hooks then unpack them in handleArguments,
 * bind views in initView and fill them in initData, which needs the views initView bound. onStart
 * makes the window background transparent and gives it a fixed width and height from dimension
 * resources.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class WealthCharmUpgradeDialog extends BaseDialogFragment {

    private ImageView bgImage;
    private ImageView avatarFrame;
    private CircleImageView avatar;
    private ImageView levelIcon;
    private TextView reachedText;
    private TextView checkButton;
    private ImageView closeButton;

    // params
    private int level;
    private int sex;
    private String avatarUrl;


    /**
     * The values go into the arguments Bundle rather than fields, so a re-created fragment still
     * receives them in handleArguments.
     */
    public static WealthCharmUpgradeDialog newInstance(int level, int sex, String avatar) {
        WealthCharmUpgradeDialog dialog = new WealthCharmUpgradeDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putInt("sex", sex);
        bundle.putString("avatar", avatar);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // The keys must match those written in newInstance. A missing int key reads as 0, which
        // takes the non-1 (charm) branch in initData.
        level = arguments.getInt("level");
        sex = arguments.getInt("sex");
        avatarUrl = arguments.getString("avatar");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_wealth_charm_upgrade_layout;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected void initView(View view) {
        bgImage = view.findViewById(R.id.iv_wealth_charm_upgrade_bg);
        avatarFrame = view.findViewById(R.id.iv_wealth_charm_upgrade_avatar_frame);
        avatar = view.findViewById(R.id.civ_wealth_charm_upgrade_avatar);
        levelIcon = view.findViewById(R.id.iv_wealth_charm_upgrade_level);
        reachedText = view.findViewById(R.id.tv_wealth_charm_upgrade_reached);
        checkButton = view.findViewById(R.id.tv_wealth_charm_upgrade_check);
        closeButton = view.findViewById(R.id.iv_wealth_charm_upgrade_close);
    }

    @Override
    protected void initData() {
        // icon_user_default_avatar is passed as the fallback image for a null or failed avatar
        // URL.
        ImageLoader.load(requireActivity(), avatarUrl, avatar, R.drawable.icon_user_default_avatar);

        // With sex 1, the wealth icon and text are used and the layout's default background, frame
        // and button are kept. Any other value, 0 included, takes the charm icon and text and
        // swaps all three drawables.
        if (sex == 1) {
            levelIcon.setImageResource(NobleIcons.getLevelIcon(level, true));
            reachedText.setText(getString(R.string.wealth_level_has_reached_num, level));
        } else {
            levelIcon.setImageResource(NobleIcons.getLevelIcon(level, false));
            reachedText.setText(getString(R.string.charm_level_has_reached_num, level));

            bgImage.setImageResource(R.drawable.upgrade_charm_bg);
            avatarFrame.setImageResource(R.drawable.upgrade_charm_avatar_frame);
            checkButton.setBackgroundResource(R.drawable.check_my_charm_level_bg_shape);
        }

        // The click handlers read sex, so they are attached after the arguments have been
        // unpacked.
        setupKeyListener();
    }

    private void setupKeyListener() {
        checkButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // sex 1 picks the fortune route and anything else picks the galmer route; both are
                // appended to H5_BASE_URL.
                String url = "";
                if (sex == 1) {
                    url = ApiUrls.H5_BASE_URL + "/#/fortune";
                } else {
                    url = ApiUrls.H5_BASE_URL + "/#/galmer";
                }

                WebViewActivity.startWebViewWithMode(requireActivity(), url, "", true);

                // Dismisses after launching, so the card is gone when the user returns from the
                // web page.
                dismiss();
            }
        });


        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed pixel sizes from the sw_dp_182 and sw_dp_290 dimensions; no gravity is set here.
        params.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_182);
        params.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_290);
        window.setAttributes(params);
    }

}
