// Stand-in for PanelSwitchHelper PanelView: a FrameLayout panel; its trigger id comes from the view tag
// "panel_trigger:<id>" or setTriggerViewId.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanelView extends FrameLayout implements IPanelView {
    private int triggerViewId = NO_ID;
    /**
     * Fixed at true here and never read from the layout; the library takes it from a layout
     * attribute.
     */
    private boolean toggle = true;

    public PanelView(Context context) {
        super(context);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            triggerViewId = attrs.getAttributeResourceValue(null, "panel_trigger", NO_ID);
        }
    }

    public void setTriggerViewId(int id) {
        triggerViewId = id;
    }

    @Override
    public int getBindingTriggerViewId() {
        return triggerViewId;
    }

    @Override
    public boolean isTriggerViewCanToggle() {
        return toggle;
    }

    @Override
    public boolean isShowing() {
        return isShown();
    }
}
