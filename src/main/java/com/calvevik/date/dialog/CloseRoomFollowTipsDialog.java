/*
 * Shows a dialog with an avatar and a name, and close and follow buttons that notify an optional
 * CloseRoomFollowListener and then dismiss. The two-argument constructor stores the name and
 * avatar as arguments. onCreateDialog inflates the layout and finds the views, and only then binds
 * data and click handlers, because both steps use those view fields. The name and avatar are also
 * written to the saved state. The lifecycle overrides at the end forward each event to the
 * analytics FragmentTrackHelper.
 */
package com.calvevik.date.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.view.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class CloseRoomFollowTipsDialog extends DialogFragment {

    private String name;
    private String avatar;

    private CircleImageView avatarImage;
    private TextView nameText;

    private TextView closeButton;
    private TextView followButton;

    private CloseRoomFollowListener listener;

    public CloseRoomFollowTipsDialog(String name, String avatar) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("avatar", avatar);
        this.setArguments(bundle);
    }

    /**
     * This no-argument constructor lets the framework re-create the fragment. The values then come
     * from the arguments Bundle the framework keeps.
     */
    public CloseRoomFollowTipsDialog() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", name);
        outState.putString("avatar", avatar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are restored from saved state first. bindViewData later overwrites them from
        // the arguments whenever arguments exist, so the arguments take priority.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name");
            avatar = savedInstanceState.getString("avatar");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.dialog_close_room_follow_tips_layout, null);

        avatarImage = dialogView.findViewById(R.id.iv_anchor_avatar);
        nameText = dialogView.findViewById(R.id.tv_close_room_anchor_name);

        closeButton = dialogView.findViewById(R.id.tv_close_room);
        followButton = dialogView.findViewById(R.id.tv_follow_close_room);

        // The views must already be looked up here, because bindViewData and bindClickListeners
        // both write to these fields.
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        makeDialogTransparent(alertDialog);
        bindViewData();
        bindClickListeners();
        // A tap outside the dialog dismisses it without calling either listener method.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    private void bindViewData() {
        if (getArguments() != null) {
            name = getArguments().getString("name");
            avatar = getArguments().getString("avatar");
        }

        // An empty or null avatar skips the Glide load and leaves the image view as the layout set
        // it. A null name leaves the text unchanged, but an empty name is still set.
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(requireContext()).load(avatar).into(avatarImage);
        }
        if (null != name) {
            nameText.setText(name);
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCloseClick();
                }
                // The listener runs before dismiss, and then the click is reported to analytics;
                // the follow button below uses the same order.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onFollowClick();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setListener(CloseRoomFollowListener closeRoomFollowTipsDialog) {
        this.listener = closeRoomFollowTipsDialog;
    }

    private void makeDialogTransparent(AlertDialog dialog) {
        Window window = dialog.getWindow();
        // 0x00000000 is fully transparent ARGB. It replaces the AlertDialog's default window
        // background so only the inflated layout shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public interface CloseRoomFollowListener {

        void onFollowClick();

        void onCloseClick();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, isHidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
