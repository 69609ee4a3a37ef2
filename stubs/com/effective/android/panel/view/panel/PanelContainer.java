// Stand-in for PanelSwitchHelper PanelContainer: holds the PanelViews and shows at most one of them.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PanelContainer extends FrameLayout {

    public PanelContainer(Context context) {
        super(context);
    }

    public PanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the panel bound to triggerViewId (or the one with that id) and hides the others
    public IPanelView showPanel(int triggerViewId) {
        IPanelView shown = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean match = child instanceof IPanelView
                    && (((IPanelView) child).getBindingTriggerViewId() == triggerViewId || child.getId() == triggerViewId);
            child.setVisibility(match && shown == null ? VISIBLE : GONE);
            if (match && shown == null) {
                shown = (IPanelView) child;
            }
        }
        setVisibility(shown != null ? VISIBLE : GONE);
        return shown;
    }

    public void hidePanels() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        setVisibility(GONE);
    }
}
