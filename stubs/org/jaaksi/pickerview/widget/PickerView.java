// Stand-in for jaaksi pickerview PickerView: one wheel column that keeps a list, a selected position and
// draws the visible rows; a tap above/below the centre steps the selection.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.jaaksi.pickerview.dataset.PickerDataSet;

import java.util.ArrayList;
import java.util.List;

public class PickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(PickerView pickerView, int position);
    }

    public interface Formatter {
        CharSequence format(PickerView pickerView, int position, CharSequence charSequence);
    }

    private final List<T> mItems = new ArrayList<>();
    private int mSelected;
    private int mVisibleItemCount = 5;
    private boolean mIsCirculation;
    private int mItemSize;
    private int mCenterColor = Color.BLACK;
    private int mOutColor = Color.GRAY;
    private float mMinTextSize;
    private float mMaxTextSize;
    private ICenterDecoration mCenterDecoration;
    private OnSelectedListener mOnSelectedListener;
    private Formatter mFormatter;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemSize = dp(50);
        mMinTextSize = sp(14);
        mMaxTextSize = sp(18);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    public void setItems(List<? extends T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mSelected = mItems.isEmpty() ? 0 : Math.min(mSelected, mItems.size() - 1);
        requestLayout();
        invalidate();
    }

    public List<T> getItems() {
        return mItems;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public T getSelectedItem() {
        return mItems.isEmpty() ? null : mItems.get(mSelected);
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public void setSelectedPosition(int position) {
        if (mItems.isEmpty()) {
            mSelected = 0;
            return;
        }
        int size = mItems.size();
        int p = mIsCirculation ? ((position % size) + size) % size : Math.max(0, Math.min(position, size - 1));
        boolean changed = p != mSelected;
        mSelected = p;
        invalidate();
        if (changed && mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(this, p);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
        requestLayout();
    }

    public int getVisibleItemCount() {
        return mVisibleItemCount;
    }

    public void setIsCirculation(boolean isCirculation) {
        mIsCirculation = isCirculation;
    }

    public boolean isCirculation() {
        return mIsCirculation;
    }

    public void setItemSize(int itemSizeDp) {
        mItemSize = dp(itemSizeDp);
        requestLayout();
    }

    public void setCenterDecoration(ICenterDecoration decoration) {
        mCenterDecoration = decoration;
        invalidate();
    }

    public void setColor(int centerColor, int outColor) {
        mCenterColor = centerColor;
        mOutColor = outColor;
        invalidate();
    }

    public void setTextSize(int minSizeSp, int maxSizeSp) {
        mMinTextSize = sp(minSizeSp);
        mMaxTextSize = sp(maxSizeSp);
        invalidate();
    }

    public CharSequence getText(int position) {
        T item = mItems.get(position);
        CharSequence text = item instanceof PickerDataSet ? ((PickerDataSet) item).getCharSequence() : String.valueOf(item);
        return mFormatter != null ? mFormatter.format(this, position, text) : text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = resolveSize(mItemSize * mVisibleItemCount, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerTop = (getHeight() - mItemSize) / 2;
        if (mCenterDecoration != null) {
            mCenterDecoration.drawIndicator(this, canvas, 0, centerTop, getWidth(), centerTop + mItemSize);
        }
        if (mItems.isEmpty()) {
            return;
        }
        int half = mVisibleItemCount / 2;
        int size = mItems.size();
        for (int i = -half; i <= half; i++) {
            int p = mSelected + i;
            if (mIsCirculation) {
                p = ((p % size) + size) % size;
            } else if (p < 0 || p >= size) {
                continue;
            }
            // The library blends colour and text size by each row's distance from the centre; here
            // the centre row takes the max size and centre colour, every other row the min size
            // and outer colour.
            mPaint.setColor(i == 0 ? mCenterColor : mOutColor);
            mPaint.setTextSize(i == 0 ? mMaxTextSize : mMinTextSize);
            float y = centerTop + mItemSize * (i + 0.5f) - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(getText(p).toString(), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library wheel scrolls with drags and flings; this stub ignores every move and, only
        // on release, steps the selection by the rows between the touch and the centre, e.g.
        // lifting 1.4 rows below it rounds to 1 and selects the next item.
        if (event.getAction() == MotionEvent.ACTION_UP && !mItems.isEmpty()) {
            float offset = event.getY() - getHeight() / 2f;
            int steps = Math.round(offset / mItemSize);
            if (steps != 0) {
                setSelectedPosition(mSelected + steps);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
