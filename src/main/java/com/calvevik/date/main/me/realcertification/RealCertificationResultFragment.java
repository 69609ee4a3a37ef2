/*
 * Shows a certification photo next to the user's avatar and either submits the photo or shows the
 * server's current review status. With a picture path in the arguments, it shows the local file
 * and lets submit upload it. With an empty path, it fetches the saved photo and status and sets
 * the badge, tips and buttons to match. Upload takes two steps: UserSession.fetchSessionLabel
 * turns the local file into a string, which is then sent to the upload endpoint. On success, a
 * dialog is shown, the local file is deleted and user info is refreshed. Rephotograph asks for
 * storage and camera permission and, once both are granted, reopens the take-pictures screen.
 */
package com.calvevik.date.main.me.realcertification;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.CertificationResultDialog;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.RealCertificationInfoBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.AnimationCallback;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class RealCertificationResultFragment extends BaseDataFragment
{

    private ImageView currentAvatarView;
    private ImageView picView;
    private TextView  submitView;
    private TextView  rephotographView;
    private ImageView unqualifiedView;
    private TextView  resultTipsView;

    /**
     * Local file path taken from the "picture_path" argument; an empty or null value selects the
     * server-status mode in initData.
     */
    private String    picturePath;
    /**
     * Grant flags for the rephotograph permission request. They are fields, so they keep their
     * values between requests until both are seen granted and reset.
     */
    private boolean   mWriteExternalStorage;
    private boolean   mCamera;
    /**
     * Counts the answers in the current permission request; 2 means both permissions have been
     * answered.
     */
    private int       permissionResultCount;

    public static RealCertificationResultFragment newInstance(String path) {
        Bundle args = new Bundle();
        // Callers pass "" to open the status mode, as onUploadSuccess does after an upload.
        args.putString("picture_path", path);
        RealCertificationResultFragment fragment = new RealCertificationResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_real_certification_result);
    }

    @Override
    protected void onContentReady() {
        currentAvatarView = (ImageView) findView(R.id.iv_real_certification_now_avatar);
        picView = (ImageView) findView(R.id.iv_real_certification_pic);
        submitView = (TextView) findView(R.id.tv_real_certification_submit);
        rephotographView = (TextView) findView(R.id.tv_real_certification_rephotograph);
        unqualifiedView = (ImageView) findView(R.id.iv_real_certification_unqualified);
        resultTipsView = (TextView) findView(R.id.tv_real_certification_result_tips);
        //设置头部TopBar
        setupTopBar();
    }

    private void setupTopBar() {
        setTopBarTitle(requireActivity().getString(R.string.real_certification_title));
        setTopBarLeftIconResource(R.drawable.back_black);
    }

    @Override protected void parseArguments(Bundle arguments) {
        picturePath = arguments.getString("picture_path");
    }

    @Override
    protected void initData() {
        // The avatar loads in both modes. The picture comes from the local file when a path is
        // set, otherwise from the status response.
        loadAvatar();
        //如果有文件路径,把图片显示到界面上
        if (!TextUtils.isEmpty(picturePath)) {
            ImageLoader.load(requireActivity(), picturePath, picView, 12f);
        }else {
            fetchCertificationStatus();
        }

    }

    @Override protected void onDataLoaded() {
        super.onDataLoaded();
        //重新拍摄点击事件
        rephotographView.setOnClickListener(new SafeClickListener() {
            @Override protected void onClickEvent(View v) {
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        });
        submitView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // In status mode the path is empty, so submit only shows this toast; an upload
                // needs a newly taken photo. When the user is not logged in, the tap does nothing.
                if (TextUtils.isEmpty(picturePath)) {
                    ToastUtils.show(getString(R.string.get_photo_fail));
                }else {
                    //判断是否已登陆
                    if (UserSession.getInstance().isLoggedIn()) {
                        showLoading(false);
                        //上传图片
                        uploadImage(picturePath);
                    }
                }
            }
        });
    }

    /**
     * Does nothing when there is no session user.
     */
    private void loadAvatar() {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            ImageLoader.load(requireActivity(), user.getAvatar(),currentAvatarView,12f);
        }
    }

    /**
     * 获取实名认证图片地址
     */
    private void fetchCertificationStatus() {
        // Sends the access token stored in PreferenceStore as a query parameter of a GET request.
        String access_token = PreferenceStore.getString2("access_token");
        getDisposables().add(((LiveDataRequest) HttpClient.get(ApiUrls.BASE_URL + ApiUrls.REAL_CERTIFICATION_INFO)
                                   .addParam("access_token", access_token))
                                   .execute(new ResponseCallback<RealCertificationInfoBean>(dialogProvider,true,true){
                                       @Override
                                       public void onSuccess(RealCertificationInfoBean result) {
                                           handleCertificationInfo(result);
                                       }

                                       @Override
                                       public void onError(ApiException apiException) {
                                           super.onError(apiException);
                                       }

                                       // Data that is null leaves the screen unchanged. Status "1"
                                       // hides both buttons and shows the qualified badge with
                                       // centred dark tips. Status "3" hides both buttons and
                                       // shows the in-audit badge. Any other value, including
                                       // null, shows the unqualified badge and keeps both buttons
                                       // so a new photo can be taken. The returned photo is shown
                                       // whenever it is non-empty.
                                       public void handleCertificationInfo(RealCertificationInfoBean bean) {
                                           if (bean.getData() != null) {
                                               if (TextUtils.equals("1", bean.getData().getIs_real_auth())) {//审核通过
                                                   rephotographView.setVisibility(View.GONE);
                                                   submitView.setVisibility(View.GONE);
                                                   unqualifiedView.setVisibility(View.VISIBLE);
                                                   unqualifiedView.setImageResource(R.drawable.real_certification_qualified);
                                                   resultTipsView.setText(R.string.real_certification_pass_tips);
                                                   resultTipsView.setTextColor(requireActivity().getResources().getColor(R.color.color_333333));
                                                   resultTipsView.setGravity(Gravity.CENTER);
                                               }else if(TextUtils.equals("3", bean.getData().getIs_real_auth())){//审核中
                                                   rephotographView.setVisibility(View.GONE);
                                                   submitView.setVisibility(View.GONE);
                                                   unqualifiedView.setVisibility(View.VISIBLE);
                                                   unqualifiedView.setImageResource(R.drawable.real_certification_in_audit);
                                               }else {
                                                   unqualifiedView.setVisibility(View.VISIBLE);
                                                   unqualifiedView.setImageResource(R.drawable.real_certification_unqualified);
                                                   submitView.setBackgroundResource(R.drawable.all_0fff008a_twenty_shape);
                                               }
                                               if (!TextUtils.isEmpty(bean.getData().getPhoto())) {
                                                   ImageLoader.load(requireActivity(), bean.getData().getPhoto(), picView, 12f);
                                               }
                                           }
                                       }
                                   }));
    }

    /**
     * The pics parameter carries the string from fetchSessionLabel, not the local path.
     */
    private void uploadPictures(String pic) {
        String access_token = PreferenceStore.getString2("access_token");
        getDisposables().add(((LiveDataRequest) HttpClient.get(ApiUrls.BASE_URL + ApiUrls.REAL_CERTIFICATION_UPLOAD)
                                         .addParam("access_token", access_token)
                                         .addParam("pics", pic))
                                         .execute(new ResponseCallback<CommonBean>(dialogProvider,true,true){
                                             @Override
                                             public void onSuccess(CommonBean result) {
                                                 onUploadSuccess(result);
                                             }

                                             @Override
                                             public void onError(ApiException apiException) {
                                                 super.onError(apiException);
                                             }

                                            public void onUploadSuccess(CommonBean bean) {
                                                // The response can arrive after the fragment has
                                                // left its activity; returning early keeps
                                                // requireActivity from throwing.
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                CertificationResultDialog dialog = new CertificationResultDialog(requireActivity());
                                                // Back presses and outside taps do not cancel the
                                                // dialog; the screen is left through the animation
                                                // callbacks below.
                                                dialog.setCancelable(false);
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setListener(new AnimationCallback() {
                                                        @Override public void onStart() {
                                                            finishHostActivity();
                                                        }

                                                        // After the animation, this screen is reopened with
                                                        // an empty path, so the new instance fetches and
                                                        // shows the review status.
                                                        @Override public void onStop() {
                                                            CommActivity.startRealCertificationResult(requireContext(), "");
                                                            finishHostActivity();
                                                    }
                                                });
                                                dialog.show();
                                                // The local photo is deleted only after a successful
                                                // upload, so a failed upload leaves the file in
                                                // place for another submit.
                                                if (!TextUtils.isEmpty(picturePath)) {
                                                    File file = new File(picturePath);
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                }
                                                UserSession.getInstance().refreshUserInfo(false,true);
                                            }

                                        }));
    }

    /**
     * 上传认证图片
     */
    private void uploadImage(String absImage) {
        UserSession.getInstance().fetchSessionLabel(absImage).observe(
                this, new Observer<String>() {
                    @Override
                    public void onChanged(String portrait) {
                        handleUploadResult(portrait);
                    }
                }
        );
    }

    /**
     * An empty portrait string stops the flow with a toast. Loading is dismissed in both cases,
     * right after uploadPictures starts its request with its own dialogProvider.
     */
    private void handleUploadResult(String portrait) {
        if (!TextUtils.isEmpty(portrait)){
            uploadPictures(portrait);
        }else {
            ToastUtils.show(getString(R.string.upload_fail));
        }
        dismissLoading();
    }

    /**
     * Follows the same permission flow as the entry screen. Answers are counted, both grants open
     * the take-pictures screen and finish this one, and after both answers the denied names go to
     * PermissionSettingsUtils.
     */
    private void requestPermissions(final String writeExternalStorage, final String camera) {
        permissionResultCount = 0;
        ArrayList<String> actNames = new ArrayList<>();
        RxPermissions mRxPermissions = new RxPermissions(this);
        getDisposables().add(mRxPermissions.requestEach(writeExternalStorage,camera)
                                   .subscribe(new Consumer<Permission>() {
                                       @Override
                                       public void accept(Permission permission) throws Exception {
                                           permissionResultCount++;
                                           if (permission.granted) {
                                               if (permission.name.equals(writeExternalStorage)) {
                                                   mWriteExternalStorage = true;
                                               }else if (permission.name.equals(camera)) {
                                                   mCamera = true;
                                               }
                                               // Example: if camera is granted first and storage
                                               // second, the first answer sets mCamera and the
                                               // second opens the take-pictures screen.
                                               if (mWriteExternalStorage && mCamera){
                                                   mWriteExternalStorage = false;
                                                   mCamera = false;
                                                   CommActivity.startRealCertificationTakePictures(requireActivity());
                                                   finishHostActivity();
                                               }
                                           } else if(permission.shouldShowRequestPermissionRationale){
                                               //用户拒绝了权限，但未选择不再询问
                                               actNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                                           } else {
                                               //用户拒绝了这个权限，并选择了”以后不再询问“
                                               actNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                                           }
                                           // Called once both answers are in, even when both were
                                           // granted and the list is empty.
                                           if (permissionResultCount == 2) {
                                               PermissionSettingsUtils.showPermissionTips(requireActivity(), actNames);
                                           }
                                       }
                                   }));
    }

}
