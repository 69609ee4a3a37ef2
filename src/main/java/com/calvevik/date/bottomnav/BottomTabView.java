/*
 * A tab view that stacks a 24dp icon over an 11sp label in a centred column and lays a red number
 * badge and a red dot over the top of the tab. Every setter for drawables, colours or selection
 * calls refresh, which chooses the icon, the label colour and the background from isSelected().
 * The badge and the dot exclude each other through badgeCount, and onMeasure caps the tab's width
 * at maxTabWidth.
 */
package com.calvevik.date.bottomnav;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One bottom navigation tab: icon over label, normal/selected icon and colour, an overlay drawable
 * shown behind the selected tab, a number badge (99+) and a red dot.
 */
public class BottomTabView extends FrameLayout {

    private final ImageView iconView;
    private final TextView labelView;
    private final TextView badgeView;
    private final View dotView;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private Drawable overlayDrawable;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private int maxTabWidth;
    private int badgeCount;

    public BottomTabView(Context context) {
        super(context);
        // Sizes are given in dp and multiplied by the density, then truncated to whole pixels: at
        // density 2.625 the 24dp icon is 63px.
        float d = getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        column.addView(iconView, new LinearLayout.LayoutParams((int) (24 * d), (int) (24 * d)));
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        labelView.setGravity(Gravity.CENTER);
        column.addView(labelView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setPadding((int) (4 * d), 0, (int) (4 * d), 0);
        badgeView.setMinWidth((int) (16 * d));
        badgeView.setBackground(redShape(8 * d));
        badgeView.setVisibility(GONE);
        // Anchored at the top centre and then moved right by the left margin, which FrameLayout
        // adds to the centred position. The badge ends up 18dp and the dot 16dp right of the tab's
        // centre, near the icon's top-right corner.
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * d), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = (int) (18 * d);
        badgeParams.topMargin = (int) (2 * d);
        addView(badgeView, badgeParams);

        dotView = new View(context);
        dotView.setBackground(redShape(4 * d));
        dotView.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams((int) (8 * d), (int) (8 * d), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.leftMargin = (int) (16 * d);
        dotParams.topMargin = (int) (4 * d);
        addView(dotView, dotParams);
        // Applies the unselected state at once: the normal icon, the normal colour and no
        // background.
        refresh();
    }

    private static Drawable redShape(float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#FF3B30"));
        // The radius is half of the view's height, so the 16dp badge becomes a pill and the 8dp
        // dot a circle.
        shape.setCornerRadius(radius);
        return shape;
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
        // A null or empty label is hidden, so the icon is centred alone.
        labelView.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    public CharSequence getLabel() {
        return labelView.getText();
    }

    public void setNormalDrawable(Drawable drawable) {
        this.normalDrawable = drawable;
        refresh();
    }

    public void setSelectedDrawable(Drawable drawable) {
        this.selectedDrawable = drawable;
        refresh();
    }

    /** Drawn behind the tab while it is selected; null for none. */
    public void setOverlayDrawable(Drawable drawable) {
        this.overlayDrawable = drawable;
        refresh();
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
        refresh();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        refresh();
    }

    public void setIconSize(int width, int height) {
        // Sizes of zero or less are ignored and the previous size stays.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The cast holds because the icon always sits in the LinearLayout column.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        params.width = width;
        params.height = height;
        iconView.setLayoutParams(params);
    }

    /** Widest the tab may be, in pixels; 0 for no limit. */
    public void setMaxTabWidth(int width) {
        this.maxTabWidth = width;
        requestLayout();
    }

    /** Number badge; 0 or less hides it, above 99 shows "99+". */
    public void setBadgeCount(int count) {
        // Negative counts are stored as 0; a count of 150 shows "99+" and a count of 7 shows "7".
        this.badgeCount = Math.max(0, count);
        if (badgeCount <= 0) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setText(badgeCount > 99 ? "99+" : String.valueOf(badgeCount));
            badgeView.setVisibility(VISIBLE);
            // Showing a number hides the dot. Clearing the badge later does not bring the dot
            // back; setDotVisible must be called again.
            dotView.setVisibility(GONE);
        }
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /** Red dot; not shown while a number badge is. */
    public void setDotVisible(boolean visible) {
        // Refused while a badge count is set, so the dot never shows next to a number.
        dotView.setVisibility(visible && badgeCount <= 0 ? VISIBLE : GONE);
    }

    public boolean isDotVisible() {
        return dotView.getVisibility() == VISIBLE;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection changes from outside pass through this override, so the icon, colour and
        // background follow them.
        refresh();
    }

    private void refresh() {
        boolean selected = isSelected();
        // A selected tab without its own selected drawable keeps the normal icon.
        Drawable icon = selected && selectedDrawable != null ? selectedDrawable : normalDrawable;
        iconView.setImageDrawable(icon);
        labelView.setTextColor(selected ? selectedColor : normalColor);
        // Unselected tabs get a null background, which replaces any background set from outside.
        setBackground(selected ? overlayDrawable : null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is capped and the mode is kept: EXACTLY 400 with a cap of 300 becomes
        // EXACTLY 300, and AT_MOST 500 becomes AT_MOST 300. A size already below the cap, or a cap
        // of 0, leaves the spec as it is.
        if (maxTabWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxTabWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
