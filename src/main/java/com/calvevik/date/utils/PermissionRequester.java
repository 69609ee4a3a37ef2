/*
 * Asks for a list of runtime permissions through RxPermissions from an activity or fragment and
 * reports one combined outcome. Each result is counted; when as many results as requested have
 * arrived, the callback gets onAllGranted if none was refused, otherwise onDenied with the refused
 * names. The returned Disposable lets the caller stop listening for results.
 */
package com.calvevik.date.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * <p>权限申请工具类</p>
 *
 */
public class PermissionRequester {

    public interface PermissionCallback {
        void onAllGranted();

        void onDenied(List<String> deniedPermissions);
    }

    public static Disposable requestPermissions(List<String> permissions, final FragmentActivity activity, PermissionCallback callback) {
        final RxPermissions rxPermissions = new RxPermissions(activity);
        return requestWithRxPermissions(rxPermissions, permissions, callback);
    }

    public static Disposable requestPermissions(List<String> permissions, final Fragment fragment, PermissionCallback callback) {
        final RxPermissions rxPermissions = new RxPermissions(fragment);
        return requestWithRxPermissions(rxPermissions, permissions, callback);
    }

    private static Disposable requestWithRxPermissions(final RxPermissions rxPermissions, List<String> permissions, final PermissionCallback callback) {
        // Copied into an array because requestEach takes the permissions as varargs.
        String[] permissionsArray = new String[permissions.size()];
        for (int i = 0, size = permissions.size(); i < size; i++) {
            permissionsArray[i] = permissions.get(i);
        }
        // Held weakly so a pending request does not keep the callback alive; if it has been
        // collected by the time the last result arrives, nothing is reported.
        final WeakReference<PermissionCallback> callbackRef = new WeakReference<>(callback);
        final List<String> deniedPermissions = new ArrayList<>();
        return rxPermissions
                .requestEach(permissionsArray)
                .subscribe(new Consumer<Permission>() {
                    // Fixed at subscription time. Example: three permissions with the second
                    // refused give three results, and the third triggers onDenied with a list
                    // holding only the second name.
                    private final int totalCount = permissions.size();
                    private int responseCount;

                    @Override
                    public void accept(Permission permission) throws Exception {
                        onPermissionResult(permission);
                    }

                    public void onPermissionResult(Permission permission) {
                        this.responseCount++;
                        if (!permission.granted) {
                            deniedPermissions.add(permission.name);
                        }

                        if (responseCount == totalCount) {
                            if (callbackRef.get() != null) {
                                if (deniedPermissions.size() == 0) {
                                    callbackRef.get().onAllGranted();
                                } else {
                                    callbackRef.get().onDenied(deniedPermissions);
                                }
                            }
                        }
                    }
                });
    }
}
