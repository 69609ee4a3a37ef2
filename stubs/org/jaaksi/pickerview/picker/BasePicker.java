// Stand-in for jaaksi pickerview BasePicker: a row of PickerView wheels in a LinearLayout, shown in an
// IPickerDialog (the global creator's, else DefaultPickerDialog).
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.dialog.DefaultPickerDialog;
import org.jaaksi.pickerview.dialog.IGlobalDialogCreator;
import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePicker {

    public static IGlobalDialogCreator sDefaultDialogCreator;

    public interface Interceptor {
        void intercept(PickerView pickerView, LinearLayout.LayoutParams params);
    }

    protected final Context mContext;
    protected final LinearLayout mRootLayout;
    protected final LinearLayout mPickerContainer;
    protected final List<PickerView> mPickerViews = new ArrayList<>();
    protected Interceptor mInterceptor;
    protected IPickerDialog iPickerDialog;
    private Object mTag;

    public BasePicker(Context context) {
        mContext = context;
        mRootLayout = new LinearLayout(context);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mPickerContainer = new LinearLayout(context);
        mPickerContainer.setOrientation(LinearLayout.HORIZONTAL);
        mRootLayout.addView(mPickerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    // Adds one wheel, letting the interceptor style it first
    protected PickerView createPickerView(Object tag, float weight) {
        PickerView pickerView = new PickerView(mContext);
        pickerView.setTag(tag);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        if (mInterceptor != null) {
            mInterceptor.intercept(pickerView, params);
        }
        mPickerContainer.addView(pickerView, params);
        mPickerViews.add(pickerView);
        return pickerView;
    }

    public List<PickerView> getPickerViews() {
        return mPickerViews;
    }

    public LinearLayout getRootLayout() {
        return mRootLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPickerContainer.setPadding(left, top, right, bottom);
    }

    // Wheels here never scroll on their own, so a selection can always be taken
    public boolean canSelected() {
        // The library's BasePicker returns false here while any wheel is still scrolling, so a
        // confirm tap is ignored until the wheels settle; this stub always returns true, so
        // DefaultPickerDialog's confirm never waits.
        return true;
    }

    public abstract void onConfirm();

    protected void initPickerDialog(IPickerDialog dialog) {
        if (dialog == null) {
            dialog = sDefaultDialogCreator != null ? sDefaultDialogCreator.create(mContext) : new DefaultPickerDialog(mContext);
        }
        iPickerDialog = dialog;
        if (iPickerDialog != null) {
            iPickerDialog.onCreate(this);
        }
    }

    public IPickerDialog dialog() {
        return iPickerDialog;
    }

    public void show() {
        if (iPickerDialog != null) {
            iPickerDialog.showDialog();
        }
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}
