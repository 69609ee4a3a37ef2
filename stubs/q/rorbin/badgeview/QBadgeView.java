// Stand-in for QBadgeView (q.rorbin.badgeview): a badge text drawn over a bound target view's corner.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Draws a rounded badge holding text in one corner of this view, which bindTarget lays over the
 * target inside a new FrameLayout; the setters store a style value and call invalidate, and onDraw
 * measures the text to size and place the badge.
 */
public class QBadgeView extends View {
    private final float density;
    private String badgeText;
    private int badgeBackgroundColor = 0xFFE84E40;
    private int badgeTextColor = Color.WHITE;
    private float badgeTextSize;
    private float badgePadding;
    private float gravityOffsetX;
    private float gravityOffsetY;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private View targetView;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        badgeTextSize = 11 * density;
        badgePadding = 5 * density;
        gravityOffsetX = gravityOffsetY = density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // Wraps the target in a FrameLayout (as the library does) and draws this badge over it
    public QBadgeView bindTarget(View target) {
        if (targetView == target) {
            return this;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        targetView = target;
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            group.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            group.addView(container, index, lp);
        }
        return this;
    }

    public View getTargetView() {
        return targetView;
    }

    public QBadgeView setBadgeText(String text) {
        badgeText = text;
        setVisibility(text == null ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public QBadgeView setBadgeBackgroundColor(int color) {
        badgeBackgroundColor = color;
        invalidate();
        return this;
    }

    public int getBadgeBackgroundColor() {
        return badgeBackgroundColor;
    }

    public QBadgeView setBadgeTextColor(int color) {
        badgeTextColor = color;
        invalidate();
        return this;
    }

    public QBadgeView setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
        return this;
    }

    public int getBadgeGravity() {
        return badgeGravity;
    }

    public QBadgeView setGravityOffset(float offset, boolean isDpValue) {
        gravityOffsetX = gravityOffsetY = isDpValue ? offset * density : offset;
        invalidate();
        return this;
    }

    public QBadgeView setBadgePadding(float padding, boolean isDpValue) {
        badgePadding = isDpValue ? padding * density : padding;
        invalidate();
        return this;
    }

    /**
     * The animate argument is ignored in this stub, which clears the text and hides the view at
     * once, unlike the library, which can animate the hide when asked.
     */
    public void hide(boolean animate) {
        badgeText = null;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeText == null || badgeText.isEmpty()) {
            return;
        }
        textPaint.setTextSize(badgeTextSize);
        textPaint.setColor(badgeTextColor);
        bgPaint.setColor(badgeBackgroundColor);
        float textWidth = textPaint.measureText(badgeText);
        float h = badgeTextSize + badgePadding * 2;
        float w = Math.max(h, textWidth + badgePadding * 2);
        boolean end = (badgeGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.END
                || (badgeGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        boolean bottom = (badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        float left = end ? getWidth() - w - gravityOffsetX : gravityOffsetX;
        float top = bottom ? getHeight() - h - gravityOffsetY : gravityOffsetY;
        RectF rect = new RectF(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, h / 2, h / 2, bgPaint);
        canvas.drawText(badgeText, rect.centerX(), rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
