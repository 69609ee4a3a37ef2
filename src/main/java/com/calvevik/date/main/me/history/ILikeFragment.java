/*
 * Shows the users the current user has liked, by switching LikeFragment's mode off; all loading
 * and display logic is inherited.
 */
package com.calvevik.date.main.me.history;

import android.os.Bundle;

public class ILikeFragment extends LikeFragment {

    public ILikeFragment() {
    }

    public static ILikeFragment newILikeInstance() {
        Bundle args = new Bundle();

        ILikeFragment fragment = new ILikeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isLikesMeMode() {
        return false;
    }

}
