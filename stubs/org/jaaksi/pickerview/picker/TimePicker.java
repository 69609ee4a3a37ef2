// Stand-in for jaaksi pickerview TimePicker: wheels for the type's fields (year, month, day, hour, minute)
// within a date range; confirm reports the picked date, clamped to the range.
package org.jaaksi.pickerview.picker;

import android.content.Context;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimePicker extends BasePicker {

    public static final int TYPE_YEAR = 0x01;
    public static final int TYPE_MONTH = 0x02;
    public static final int TYPE_DAY = 0x04;
    public static final int TYPE_HOUR = 0x08;
    public static final int TYPE_MINUTE = 0x10;
    public static final int TYPE_DATE = TYPE_YEAR | TYPE_MONTH | TYPE_DAY;
    public static final int TYPE_TIME = TYPE_HOUR | TYPE_MINUTE;
    public static final int TYPE_ALL = TYPE_DATE | TYPE_TIME;

    private static final int[] TYPES = {TYPE_YEAR, TYPE_MONTH, TYPE_DAY, TYPE_HOUR, TYPE_MINUTE};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    public interface Formatter {
        CharSequence format(TimePicker picker, int type, int position, long num);
    }

    public static class DefaultFormatter implements Formatter {
        @Override
        public CharSequence format(TimePicker picker, int type, int position, long num) {
            switch (type) {
                case TYPE_YEAR:
                    return num + "年";
                case TYPE_MONTH:
                    return String.format(Locale.CHINA, "%02d月", num);
                case TYPE_DAY:
                    return String.format(Locale.CHINA, "%02d日", num);
                case TYPE_HOUR:
                    return String.format(Locale.CHINA, "%02d时", num);
                default:
                    return String.format(Locale.CHINA, "%02d分", num);
            }
        }
    }

    private final int mType;
    private final OnTimeSelectListener mListener;
    private long mStartDate;
    private long mEndDate;
    private int mTimeMinuteOffset = 1;
    private Formatter mFormatter = new DefaultFormatter();
    private final PickerView[] mWheels = new PickerView[TYPES.length];

    private TimePicker(Context context, int type, OnTimeSelectListener listener) {
        super(context);
        mType = type;
        mListener = listener;
    }

    public int getType() {
        return mType;
    }

    // Builds the wheels once the range, offset and selected date are known
    private void init(long selectedDate) {
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(clamp(selectedDate));
        for (int i = 0; i < TYPES.length; i++) {
            if ((mType & TYPES[i]) == 0) {
                continue;
            }
            final int type = TYPES[i];
            PickerView wheel = createPickerView(type, 1.0f);
            wheel.setFormatter((view, position, text) ->
                    mFormatter.format(this, type, position, (Integer) view.getItems().get(position)));
            mWheels[i] = wheel;
        }
        for (int i = 0; i < TYPES.length; i++) {
            if (mWheels[i] != null) {
                final int index = i;
                refill(i, selected.get(FIELDS[i]) + (i == 1 ? 1 : 0));
                mWheels[i].setOnSelectedListener((view, position) -> refillAfter(index));
            }
        }
    }

    private void refillAfter(int index) {
        for (int j = index + 1; j < TYPES.length; j++) {
            if (mWheels[j] != null) {
                Object current = mWheels[j].getSelectedItem();
                refill(j, current == null ? 0 : (Integer) current);
            }
        }
    }

    // Fills wheel i with the values its field may take, keeping `keep` selected when it is still offered
    @SuppressWarnings("unchecked")
    private void refill(int i, int keep) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(mStartDate);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(mEndDate);
        List<Integer> values = new ArrayList<>();
        switch (TYPES[i]) {
            case TYPE_YEAR:
                for (int y = start.get(Calendar.YEAR); y <= end.get(Calendar.YEAR); y++) {
                    values.add(y);
                }
                break;
            // The library narrows each wheel to the range at its ends (say, the months of the
            // start year); this stub bounds only the year wheel, offers every month, hour and
            // minute, and leaves an out-of-range pick to be clamped by getSelectedDate.
            case TYPE_MONTH:
                for (int m = 1; m <= 12; m++) {
                    values.add(m);
                }
                break;
            case TYPE_DAY:
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(pickedValue(0, start.get(Calendar.YEAR)), pickedValue(1, 1) - 1, 1);
                for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                    values.add(d);
                }
                break;
            case TYPE_HOUR:
                for (int h = 0; h < 24; h++) {
                    values.add(h);
                }
                break;
            default:
                for (int m = 0; m < 60; m += Math.max(1, mTimeMinuteOffset)) {
                    values.add(m);
                }
                break;
        }
        mWheels[i].setItems(values);
        int pos = values.indexOf(keep);
        if (pos < 0) {
            pos = keep > 0 && !values.isEmpty() && keep > values.get(values.size() - 1) ? values.size() - 1 : 0;
        }
        mWheels[i].setSelectedPosition(pos);
    }

    private int pickedValue(int i, int fallback) {
        if (mWheels[i] == null || mWheels[i].getSelectedItem() == null) {
            return fallback;
        }
        return (Integer) mWheels[i].getSelectedItem();
    }

    private long clamp(long time) {
        return Math.max(mStartDate, Math.min(mEndDate, time));
    }

    public Date getSelectedDate() {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(mStartDate);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(pickedValue(0, start.get(Calendar.YEAR)), pickedValue(1, start.get(Calendar.MONTH) + 1) - 1,
                pickedValue(2, start.get(Calendar.DAY_OF_MONTH)), pickedValue(3, 0), pickedValue(4, 0));
        return new Date(clamp(c.getTimeInMillis()));
    }

    @Override
    public void onConfirm() {
        if (mListener != null) {
            mListener.onTimeSelect(this, getSelectedDate());
        }
    }

    public static class Builder {
        private final Context mContext;
        private final int mType;
        private final OnTimeSelectListener mListener;
        private long mStartDate = 0L;
        private long mEndDate = 4102444800000L;
        private long mSelectedDate = -1L;
        private int mTimeMinuteOffset = 1;
        private Formatter mFormatter;
        private Interceptor mInterceptor;
        private IPickerDialog mDialog;

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            mContext = context;
            mType = type;
            mListener = listener;
        }

        public Builder setRangDate(long startDate, long endDate) {
            mStartDate = startDate;
            mEndDate = Math.max(startDate, endDate);
            return this;
        }

        public Builder setTimeMinuteOffset(int offset) {
            mTimeMinuteOffset = offset;
            return this;
        }

        public Builder setSelectedDate(long selectedDate) {
            mSelectedDate = selectedDate;
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            mFormatter = formatter;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        public Builder dialog(IPickerDialog dialog) {
            mDialog = dialog;
            return this;
        }

        public TimePicker create() {
            TimePicker picker = new TimePicker(mContext, mType, mListener);
            picker.mStartDate = mStartDate;
            picker.mEndDate = mEndDate;
            picker.mTimeMinuteOffset = mTimeMinuteOffset;
            if (mFormatter != null) {
                picker.mFormatter = mFormatter;
            }
            picker.setInterceptor(mInterceptor);
            picker.init(mSelectedDate < 0 ? System.currentTimeMillis() : mSelectedDate);
            picker.initPickerDialog(mDialog);
            return picker;
        }
    }
}
