/*
 * A row widget that inflates layout_me_item into itself and offers setters for its icon,
 * description text, value text and hint icon. The child views are looked up only in
 * onFinishInflate, which the framework calls when this layout is itself inflated from XML. Until
 * then every setter returns without effect, so an instance built purely in code ignores them.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.R;

public class MeItemViewLayout extends FrameLayout {
    private ImageView icon;
    private TextView desView;
    private TextView valView;
    private ImageView hintIcon;

    private boolean inflated;

    public MeItemViewLayout(Context context) {
        this(context, null);
    }

    public MeItemViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeItemViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Inflated with attachToRoot false and then added, so the inflated row becomes this
     * FrameLayout's child; the whole row also gets a pressed-state background.
     */
    private void initLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View inflate = layoutInflater.inflate(R.layout.layout_me_item, this, false);
        addView(inflate);
        setBackground(getResources().getDrawable(R.drawable.item_comm_white_pressed_bg));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = findViewById(R.id.comm_item_iv);
        desView = findViewById(R.id.comm_item_des_tv);
        valView = findViewById(R.id.comm_item_val_tv);
        hintIcon = findViewById(R.id.comm_item_hint_iv);
        inflated = true;
    }

    public void setIcon(int icon) {
        if (!inflated) {
            return;
        }
        this.icon.setImageResource(icon);
    }

    /**
     * Shows the hint icon in place of the value text, which is set to GONE and so frees its space.
     */
    public void setHitIcon(int icon) {
        if (!inflated) {
            return;
        }
        hintIcon.setVisibility(VISIBLE);
        valView.setVisibility(GONE);
        hintIcon.setImageResource(icon);
    }

    /**
     * Takes a string resource id.
     */
    public void setDesTv(int des) {
        if (!inflated) {
            return;
        }
        desView.setText(des);
    }

    public void setDesTv(String des) {
        if (!inflated) {
            return;
        }
        desView.setText(des);
    }

    public void setValHintTv(String val) {
        if (!inflated) {
            return;
        }
        valView.setText(val);
    }

    /**
     * Expects a colour resource id, resolved here, not a colour value.
     */
    public void setHintValTextColor(int colorResId) {
        if (!inflated) {
            return;
        }
        valView.setTextColor(getResources().getColor(colorResId));
    }
}
