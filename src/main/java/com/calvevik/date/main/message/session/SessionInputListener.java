package com.calvevik.date.main.message.session;

import com.calvevik.date.message.model.ModuleProxy;

/**
 * The chat screen as its input panel sees it: the ModuleProxy callbacks plus the panel's own.
 */
public interface SessionInputListener extends ModuleProxy {
    /** The quick-reply/input panel was shown or hidden. */
    void onInputPanelChanged(boolean isShow);

    /** The gift button was pressed: show the gift dialog. */
    void onConnected();

    /** The first-gift prompt should show. */
    void onDisconnected();

    /** The "+" button: expands the more-options panel unless the screen does more. */
    default void onAddButtonClicked() {
        onInputPanelExpand();
    }
}
