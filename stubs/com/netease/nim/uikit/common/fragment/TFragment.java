// Stand-in for NetEase NIM UIKit's TFragment: a Fragment base with typed view lookup.
package com.netease.nim.uikit.common.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class TFragment extends Fragment {
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(resId);
    }
}
