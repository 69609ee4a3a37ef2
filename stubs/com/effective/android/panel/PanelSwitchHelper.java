// Stand-in for PanelSwitchHelper: switches between none, keyboard and a panel of the host's PanelContainer,
// showing/hiding the soft keyboard and telling the listeners. Built on a laid-out host, it binds each panel's
// trigger view (a tap shows that panel, or the keyboard when it shows already) and the host's text box (the keyboard).
package com.effective.android.panel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.effective.android.panel.interfaces.listener.OnEditFocusChangeListener;
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.interfaces.listener.OnViewClickListener;
import com.effective.android.panel.view.panel.IPanelView;
import com.effective.android.panel.view.panel.PanelContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard state here is only what this helper's own calls set. Nothing watches the window, so a
 * keyboard opened or closed by other means goes unnoticed, while the library tracks the keyboard
 * from the window's layout changes.
 */
public class PanelSwitchHelper {
    public static final int STATE_NONE = -1;
    public static final int STATE_KEYBOARD = 0;

    private final Builder builder;
    private int state = STATE_NONE;

    private PanelSwitchHelper(Builder builder) {
        this.builder = builder;
    }

    public int getState() {
        return state;
    }

    public boolean isPanelState() {
        return state > STATE_KEYBOARD;
    }

    public boolean isKeyboardState() {
        return state == STATE_KEYBOARD;
    }

    public void toKeyboardState() {
        toKeyboardState(false);
    }

    public void toKeyboardState(boolean async) {
        View root = builder.root();
        PanelContainer container = findContainer(root);
        if (container != null) {
            container.hidePanels();
        }
        View focus = root == null ? null : root.findFocus();
        if (focus != null) {
            imm().showSoftInput(focus, 0);
        }
        state = STATE_KEYBOARD;
        for (OnKeyboardStateListener l : builder.keyboardListeners) {
            // The height is always 0 here; the library passes the measured keyboard height.
            l.onKeyboardChange(true, 0);
        }
        for (OnPanelChangeListener l : builder.panelListeners) {
            l.onKeyboard();
        }
    }

    public void toPanelState(int triggerViewId) {
        View root = builder.root();
        hideKeyboard(root);
        PanelContainer container = findContainer(root);
        IPanelView panel = container == null ? null : container.showPanel(triggerViewId);
        if (panel == null) {
            return;
        }
        state = triggerViewId;
        // onPanelSizeChange is never called here, unlike in the library.
        for (OnPanelChangeListener l : builder.panelListeners) {
            l.onPanel(panel);
        }
    }

    public void resetState() {
        View root = builder.root();
        hideKeyboard(root);
        PanelContainer container = findContainer(root);
        if (container != null) {
            container.hidePanels();
        }
        if (state == STATE_KEYBOARD) {
            for (OnKeyboardStateListener l : builder.keyboardListeners) {
                l.onKeyboardChange(false, 0);
            }
        }
        state = STATE_NONE;
        for (OnPanelChangeListener l : builder.panelListeners) {
            l.onNone();
        }
    }

    // Back closes an open keyboard or panel first
    public boolean hookSystemBackByPanelSwitcher() {
        if (state != STATE_NONE) {
            resetState();
            return true;
        }
        return false;
    }

    /** Binds the trigger views of the host's panels and its first text box, as the library's layout does. */
    private void bindTriggers() {
        View root = builder.root();
        PanelContainer container = findContainer(root);
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            View trigger = child instanceof IPanelView ? root.findViewById(((IPanelView) child).getBindingTriggerViewId()) : null;
            if (trigger != null) {
                IPanelView panel = (IPanelView) child;
                trigger.setOnClickListener(v -> {
                    for (OnViewClickListener l : builder.clickListeners) {
                        l.onClickBefore(v);
                    }
                    if (state == v.getId() && panel.isTriggerViewCanToggle()) {
                        toKeyboardState();
                    } else {
                        toPanelState(v.getId());
                    }
                });
            }
        }
        View edit = findEdit(root);
        if (edit != null) {
            edit.setOnClickListener(v -> toKeyboardState());
        }
    }

    private static View findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private InputMethodManager imm() {
        return (InputMethodManager) builder.context().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void hideKeyboard(View root) {
        if (root != null) {
            imm().hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    private static PanelContainer findContainer(View view) {
        if (view instanceof PanelContainer) {
            return (PanelContainer) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PanelContainer found = findContainer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final Window window;
        private final View rootView;
        final List<OnPanelChangeListener> panelListeners = new ArrayList<>();
        final List<OnKeyboardStateListener> keyboardListeners = new ArrayList<>();
        /**
         * Stored but never called here; the library tells these listeners when a text box gains or
         * loses focus.
         */
        final List<OnEditFocusChangeListener> focusListeners = new ArrayList<>();
        final List<OnViewClickListener> clickListeners = new ArrayList<>();
        /**
         * This flag and the next one are stored but change nothing here, unlike in the library,
         * which acts on both.
         */
        private boolean logTrack;
        private boolean contentScrollOutsideEnable = true;

        public Builder(Activity activity) {
            this(activity, null, null, null);
        }

        public Builder(Fragment fragment) {
            this(null, fragment, null, null);
        }

        public Builder(DialogFragment dialogFragment) {
            this(null, dialogFragment, null, null);
        }

        public Builder(Window window, View root) {
            this(null, null, window, root);
        }

        private Builder(Activity activity, Fragment fragment, Window window, View rootView) {
            this.activity = activity;
            this.fragment = fragment;
            this.window = window;
            this.rootView = rootView;
        }

        Context context() {
            if (activity != null) {
                return activity;
            }
            if (fragment != null) {
                return fragment.requireContext();
            }
            return rootView != null ? rootView.getContext() : window.getContext();
        }

        View root() {
            if (rootView != null) {
                return rootView;
            }
            if (window != null) {
                return window.getDecorView();
            }
            if (activity != null) {
                return activity.getWindow().getDecorView();
            }
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.getWindow() != null) {
                    return dialog.getWindow().getDecorView();
                }
            }
            return fragment == null ? null : fragment.getView();
        }

        public Builder addPanelChangeListener(OnPanelChangeListener listener) {
            panelListeners.add(listener);
            return this;
        }

        public Builder addKeyboardStateListener(OnKeyboardStateListener listener) {
            keyboardListeners.add(listener);
            return this;
        }

        public Builder addEditTextFocusChangeListener(OnEditFocusChangeListener listener) {
            focusListeners.add(listener);
            return this;
        }

        public Builder addViewClickListener(OnViewClickListener listener) {
            clickListeners.add(listener);
            return this;
        }

        public Builder logTrack(boolean logTrack) {
            this.logTrack = logTrack;
            return this;
        }

        public Builder contentScrollOutsideEnable(boolean enable) {
            this.contentScrollOutsideEnable = enable;
            return this;
        }

        public PanelSwitchHelper build() {
            return build(false);
        }

        public PanelSwitchHelper build(boolean showKeyboard) {
            PanelSwitchHelper helper = new PanelSwitchHelper(this);
            helper.bindTriggers();
            if (showKeyboard) {
                helper.toKeyboardState();
            }
            return helper;
        }
    }
}
