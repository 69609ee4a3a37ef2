// Stand-in for jaaksi pickerview OptionPicker: one data list links the columns (each column shows the
// subs of the one before), several lists fill independent columns; confirm reports the selection.
package org.jaaksi.pickerview.picker;

import android.content.Context;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionPicker extends BasePicker {

    public interface OnOptionSelectListener {
        void onOptionSelect(OptionPicker picker, int[] selectedPosition, OptionDataSet[] selectedOptions);
    }

    private final int mHierarchy;
    private final OnOptionSelectListener mListener;
    private List<? extends OptionDataSet>[] mOptions;
    private boolean mLinkage;

    public OptionPicker(Context context, int hierarchy, OnOptionSelectListener listener) {
        this(context, hierarchy, listener, null);
    }

    // The interceptor is set before the wheels are made, so it styles each of them
    private OptionPicker(Context context, int hierarchy, OnOptionSelectListener listener, Interceptor interceptor) {
        super(context);
        mHierarchy = hierarchy;
        mListener = listener;
        mInterceptor = interceptor;
        for (int i = 0; i < hierarchy; i++) {
            final int column = i;
            PickerView pickerView = createPickerView(i, 1.0f);
            pickerView.setOnSelectedListener((view, position) -> {
                if (mLinkage) {
                    fillFrom(column + 1);
                }
            });
        }
    }

    public int getHierarchy() {
        return mHierarchy;
    }

    @SafeVarargs
    public final void setData(List<? extends OptionDataSet>... options) {
        mOptions = options;
        mLinkage = options.length == 1;
        if (mLinkage) {
            setColumn(0, options[0]);
            fillFrom(1);
        } else {
            for (int i = 0; i < mHierarchy; i++) {
                setColumn(i, i < options.length ? options[i] : null);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void setColumn(int column, List<? extends OptionDataSet> items) {
        mPickerViews.get(column).setItems(items == null ? Collections.emptyList() : items);
    }

    // Linked mode: each column from `column` on shows the subs of the selection before it
    private void fillFrom(int column) {
        for (int i = Math.max(column, 1); i < mHierarchy; i++) {
            Object parent = mPickerViews.get(i - 1).getSelectedItem();
            List<? extends OptionDataSet> subs = parent instanceof OptionDataSet ? ((OptionDataSet) parent).getSubs() : null;
            setColumn(i, subs);
        }
    }

    // Selects, column by column, the item whose getValue() equals the given value
    public void setSelectedWithValues(String... values) {
        for (int i = 0; i < mHierarchy && values != null && i < values.length; i++) {
            PickerView pickerView = mPickerViews.get(i);
            List items = pickerView.getItems();
            for (int p = 0; p < items.size(); p++) {
                Object item = items.get(p);
                if (item instanceof OptionDataSet && values[i] != null && values[i].equals(((OptionDataSet) item).getValue())) {
                    pickerView.setSelectedPosition(p);
                    break;
                }
            }
            if (mLinkage) {
                fillFrom(i + 1);
            }
        }
    }

    public int[] getSelectedPosition() {
        int[] positions = new int[mHierarchy];
        for (int i = 0; i < mHierarchy; i++) {
            PickerView pickerView = mPickerViews.get(i);
            positions[i] = pickerView.getItemCount() == 0 ? -1 : pickerView.getSelectedPosition();
        }
        return positions;
    }

    public OptionDataSet[] getSelectedOptions() {
        List<OptionDataSet> selected = new ArrayList<>();
        for (int i = 0; i < mHierarchy; i++) {
            selected.add((OptionDataSet) mPickerViews.get(i).getSelectedItem());
        }
        return selected.toArray(new OptionDataSet[0]);
    }

    @Override
    public void onConfirm() {
        if (mListener != null) {
            mListener.onOptionSelect(this, getSelectedPosition(), getSelectedOptions());
        }
    }

    public static class Builder {
        private final Context mContext;
        private final int mHierarchy;
        private final OnOptionSelectListener mListener;
        private Interceptor mInterceptor;
        private IPickerDialog mDialog;

        public Builder(Context context, int hierarchy, OnOptionSelectListener listener) {
            mContext = context;
            mHierarchy = hierarchy;
            mListener = listener;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        public Builder dialog(IPickerDialog dialog) {
            mDialog = dialog;
            return this;
        }

        public OptionPicker create() {
            OptionPicker picker = new OptionPicker(mContext, mHierarchy, mListener, mInterceptor);
            picker.initPickerDialog(mDialog);
            return picker;
        }
    }
}
