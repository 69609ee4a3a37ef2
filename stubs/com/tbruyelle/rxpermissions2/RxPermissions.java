// Stand-in for RxPermissions (RxJava2): answers from Android's own permission state (checkSelfPermission, so
// Robolectric's shadow decides); no system dialog is shown.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    private final Context mContext;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mContext = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mContext = null;
        mFragment = fragment;
    }

    private Context context() {
        return mContext != null ? mContext : mFragment.requireContext();
    }

    public boolean isGranted(String permission) {
        return context().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        return context().getPackageManager().isPermissionRevokedByPolicy(permission, context().getPackageName());
    }

    private Permission check(String name) {
        boolean granted = isGranted(name);
        boolean rationale = false;
        Context context = context();
        if (!granted && context instanceof Activity) {
            rationale = ((Activity) context).shouldShowRequestPermissionRationale(name);
        }
        return new Permission(name, granted, rationale);
    }

    // One Permission per name, in order
    public Observable<Permission> requestEach(final String... permissions) {
        // No names give an empty stream, so request() emits true; the library throws
        // IllegalArgumentException instead.
        return Observable.defer(() -> {
            List<Permission> result = new ArrayList<>();
            for (String name : permissions) {
                result.add(check(name));
            }
            return Observable.fromIterable(result);
        });
    }

    // true only when every permission is granted
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }
}
