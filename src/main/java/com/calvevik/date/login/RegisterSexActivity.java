/*
 * Lets the user choose one of two sex options during registration, then saves the choice and opens
 * RegisterInfoActivity. Tapping either image records 1 or 2 in selectedSex and passes the selected
 * drawable for that option and the plain drawable for the other. The confirm button refuses with a
 * toast until a choice exists.
 */
package com.calvevik.date.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.utils.ActivityNavigator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class RegisterSexActivity extends BaseActivity implements View.OnClickListener {
    private ImageView boyImage;
    private ImageView girlImage;
    private Button confirmButton;
    /**
     * 0 means nothing chosen yet, 1 the boy image and 2 the girl image; the confirm branch relies
     * on 0 to block progress.
     */
    private int selectedSex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_sex;
    }

    @Override
    protected void initView() {
        boyImage = findViewById(R.id.iv_register_sex_boy);
        girlImage = findViewById(R.id.iv_register_sex_girl);
        confirmButton = findViewById(R.id.btn_register_sex_sure);
    }

    @Override
    protected void initListener() {
        boyImage.setOnClickListener(this);
        girlImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_sex_boy:
                selectedSex = 1;
                ImageLoader.loadImage(context, "", boyImage, R.drawable.register_sex_boy_select);
                ImageLoader.loadImage(context, "", girlImage, R.drawable.register_sex_girl);
                // The button background is set on the first choice and set again on later taps;
                // nothing here returns it to an unselected look.
                confirmButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                break;
            case R.id.iv_register_sex_girl:
                selectedSex = 2;
                ImageLoader.loadImage(context, "", boyImage, R.drawable.register_sex_boy);
                ImageLoader.loadImage(context, "", girlImage, R.drawable.register_sex_girl_select);
                confirmButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                break;
            case R.id.btn_register_sex_sure:
                if (selectedSex == 0) {
                    ToastUtils.show(context.getResources().getString(R.string.login_choose_sex_tip));
                    // Breaking here skips navigation but still reaches the click tracking after
                    // the switch.
                    break;
                }
                initDialogProvider();
                break;
        }
        // Every click, handled or refused, is reported to the Sensors analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initDialogProvider() {
        // The choice is stored under "login_sex" before navigating. This activity is not finished
        // here but is handed to ActivityHelper.addActivity.
        PreferenceStore.setInt("login_sex", selectedSex);
        ActivityHelper.addActivity(this);
        ActivityNavigator.startActivity(this, RegisterInfoActivity.class);
    }
}
