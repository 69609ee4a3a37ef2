/*
 * Shows a VIP-expired reminder through the shared custom-dialog base, using its own content
 * layout. The style data passed to newInstance is stored under the "style_data" argument.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.calvevik.date.R;
import com.calvevik.date.model.DialogStyleData;

public class VipExpiredReminderDialog extends AppCustomDialogFragment {

    public static VipExpiredReminderDialog newInstance(DialogStyleData dialogStyleData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("style_data", dialogStyleData);
        VipExpiredReminderDialog fragment = new VipExpiredReminderDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dialog_vip_expired_reminder_layout;
    }
}
