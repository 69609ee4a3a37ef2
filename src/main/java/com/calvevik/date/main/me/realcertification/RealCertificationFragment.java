/*
 * Shows the entry screen for photo certification and, on tap, asks for storage and camera
 * permission before moving on. requestEach reports each permission separately. The callback counts
 * the answers, marks granted ones in two flags, and once both flags are set opens the
 * take-pictures screen and finishes this host. Names of denied permissions are collected and
 * passed to PermissionSettingsUtils after both answers arrive.
 */
package com.calvevik.date.main.me.realcertification;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class RealCertificationFragment extends BaseDataFragment {
    private TextView tvGo;
    /**
     * The grant flags are fields, so a grant from an earlier request still counts. Both are reset
     * to false once they are seen set together.
     */
    private boolean mWriteExternalStorage;
    private boolean mCamera;
    /**
     * Counts the answers in the current request; it is reset to 0 at the start of each request and
     * compared with 2, the number of permissions asked for.
     */
    private int permissionResultCount;

    public static RealCertificationFragment newInstance() {
        Bundle args = new Bundle();
        RealCertificationFragment fragment = new RealCertificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_real_certification);
    }

    @Override
    protected void onContentReady() {
        //显示返回按钮
        setupBackIcon();
        tvGo = (TextView) findView(R.id.tv_real_certification_go);
    }

    @Override 
    protected boolean hasTopBar() { 
        return true; 
    }

    private void setupBackIcon() {
        setTopBarLeftIconResource(R.drawable.back_black);
    }

    @Override protected void initData() {
        tvGo.setOnClickListener(new SafeClickListener() {
            @Override protected void onClickEvent(View v) {
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }

        });
    }

    private void requestPermissions(final String writeExternalStorage, final String camera) {
        permissionResultCount = 0;
        // A fresh list is made for each request, so names from an earlier denial are not shown
        // again.
        ArrayList<String> actNames = new ArrayList<>();
        RxPermissions mRxPermissions = new RxPermissions(this);
        getDisposables().add(mRxPermissions.requestEach(writeExternalStorage, camera)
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
                                               // Both grants are needed. With storage granted first
                                               // and camera second, the first answer only sets a
                                               // flag and the second opens the take-pictures
                                               // screen.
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
                                           // Runs after the second answer whatever the outcome,
                                           // passing the collected denied names; the list is empty
                                           // when both were granted.
                                           if (permissionResultCount == 2) {
                                               PermissionSettingsUtils.showPermissionTips(requireActivity(), actNames);
                                           }
                                       }
                                   }));
    }
}
