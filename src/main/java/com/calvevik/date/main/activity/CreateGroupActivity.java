/*
 * First step of group creation: the user picks a square cropped avatar and enters a group name.
 * The next button becomes red and clickable only when both a trimmed non-empty name and an avatar
 * path exist. Either input can complete the pair: the text watcher checks the avatar, and the
 * image result checks the name. Tapping next registers this screen with ActivityHelper and passes
 * the avatar path and name to GroupPerfectInfoActivity. onDestroy removes the screen from
 * ActivityHelper again.
 */
package com.calvevik.date.main.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.PictureStyles;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout titleBar;
    private ImageView backButton;
    private ImageView avatarView;
    private EditText groupNameEdit;
    private Button nextButton;
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Stays "" until a crop succeeds; an empty value keeps the next button disabled.
     */
    private String avatarPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setTitleBar(this, titleBar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.fl_title_common);
        backButton = findViewById(R.id.iv_title_common_back);
        avatarView = findViewById(R.id.iv_create_group_avatar);
        groupNameEdit = findViewById(R.id.et_create_group_name);
        nextButton = findViewById(R.id.btn_create_group_next_step);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Must come after setOnClickListener, because setting a click listener makes a view
        // clickable again.
        nextButton.setClickable(false);
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace alone counts as empty; for example, "  " trims to length 0 and
                // disables the button.
                if (s.toString().trim().length() > 0) {
                    // With a name but no avatar yet, the button state is left unchanged, so it
                    // stays disabled.
                    if (!TextUtils.isEmpty(avatarPath)) {
                        nextButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                        nextButton.setClickable(true);
                    }
                } else {
                    nextButton.setBackgroundResource(R.drawable.all_red_rose_fifty_big_shape);
                    nextButton.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_common_back:
                finish();
                break;
            case R.id.iv_create_group_avatar:
                requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.btn_create_group_next_step:
                // Registering here, before moving on, lets ActivityHelper track this screen while
                // the next step is shown.
                ActivityHelper.addActivity(this);
                // The name is trimmed again here, so the next screen gets the same text that
                // enabled the button.
                GroupPerfectInfoActivity.start(this, avatarPath, groupNameEdit.getText().toString().trim());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void initDialogProvider() {
        // Single image pick with a forced 1:1 crop at 800 by 800, so the avatar comes back as a
        // cut path.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(4)
                .loadImageEngine(GlideConfig.create())
                .setPictureStyle(PictureStyles.createPictureStyle(this))
                .isWeChatStyle(true)
                .selectionMode(1)
                .isAndroidQTransform(true)
                .isOpenClickSound(true)
                .isEnableCrop(true)
                .hideBottomControls(false)
                .isPreviewImage(true)
                .withAspectRatio(1, 1)
                .cropImageWideHigh(800, 800)
                .showCropFrame(true)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 188) {
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            if (selectedMedia.size() > 0) {
                // Only the first result is used, and the cropped file's path is stored, not the
                // original image.
                avatarPath = selectedMedia.get(0).getCutPath();
                ImageLoader.loadAvatar(this, selectedMedia.get(0).getCutPath(), avatarView);
                // Enables next only if a name was already typed; otherwise the text watcher
                // enables it later.
                if (!TextUtils.isEmpty(groupNameEdit.getText().toString().trim())) {
                    nextButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                    nextButton.setClickable(true);
                }
            }
        }
    }

    private void requestStoragePermission(String permission) {
        final ArrayList<String> permissionList = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(permission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            initDialogProvider();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            // 加入需要弹出提示的权限
                            permissionList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                            // 提示打开权限
                            PermissionSettingsUtils.showPermissionTips(CreateGroupActivity.this, permissionList);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }
}
