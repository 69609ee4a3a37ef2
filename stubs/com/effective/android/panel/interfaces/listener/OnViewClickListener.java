// Stand-in for PanelSwitchHelper OnViewClickListener: told before a trigger view's click is handled.
package com.effective.android.panel.interfaces.listener;

import android.view.View;

public interface OnViewClickListener {
    void onClickBefore(View view);
}
