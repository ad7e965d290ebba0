/*
 * Shows a start and an end DatePicker in one dialog and hands both dates to DoubleDateCallback
 * when the positive button is pressed. Both pickers open on the same date and stop at today, and
 * an optional flag hides their day column through reflection for month-only selection. The dialog
 * is its own button listener and date-change listener, and it saves and restores both dates across
 * instance-state changes. The dates are passed on exactly as picked; nothing here makes the end
 * date follow the start date.
 */
package net.eltatra.doctor.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;

import net.eltatra.doctor.R;

/**
 * 双日历，DatePicker
 */
@SuppressLint("NewApi")
public class DoubleDatePickerDialog extends AlertDialog implements OnClickListener,
        DatePicker.OnDateChangedListener {
    /**
     * Bundle keys, one for each field of each picker, shared by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private final static String START_YEAR = "start_year";
    private final static String START_MONTH = "start_month";
    private final static String START_DAY = "start_day";
    private final static String END_YEAR = "end_year";
    private final static String END_MONTH = "end_month";
    private final static String END_DAY = "end_day";
    private final DatePicker mDatePicker_start;
    private final DatePicker mDatePicker_end;
    private final DoubleDateCallback mCallBack;
    private DoubleDatePickerDialog doubleDatePickerDialog = this;

    public DoubleDatePickerDialog(Context context, DoubleDateCallback callBack, int year,
                                  int monthOfYear, int dayOfMonth) {
        // Theme 0 leaves the choice of theme to AlertDialog.
        this(context, 0, callBack, year, monthOfYear, dayOfMonth);
        doubleDatePickerDialog = this;
    }

    public DoubleDatePickerDialog(Context context, int theme,
                                  DoubleDateCallback callBack,
                                  int year, int monthOfYear, int dayOfMonth) {
        // Days are shown by default.
        this(context, theme, callBack, year, monthOfYear, dayOfMonth, true);
        doubleDatePickerDialog = this;
    }

    public DoubleDatePickerDialog(Context context, int theme,
                                  DoubleDateCallback callBack,
                                  int year, int monthOfYear, int dayOfMonth, boolean isShowDay) {
        super(context, theme);

        mCallBack = callBack;
        Context mContext = getContext();

        // This dialog handles both buttons in its own onClick.
        this.setButton(DialogInterface.BUTTON_POSITIVE, "确 定", this);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, "取 消", this);
        setIcon(0);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.double_time_pick, null);
        setView(view);

        mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
        mDatePicker_end = (DatePicker) view.findViewById(R.id.datePickerEnd);

        mDatePicker_start.init(year, monthOfYear, dayOfMonth, this);
        mDatePicker_end.init(year, monthOfYear, dayOfMonth, this);

        // No date after today can be chosen in either picker.
        mDatePicker_start.setMaxDate(System.currentTimeMillis());
        mDatePicker_end.setMaxDate(System.currentTimeMillis());
        if (!isShowDay) {
            hidDay(mDatePicker_start);
            hidDay(mDatePicker_end);
        }
    }

    /**
     * 隐藏掉原生的日期控件
     */
    private void hidDay(DatePicker datePicker) {
        Field[] datePickerfFields = datePicker.getClass().getDeclaredFields();
        for (Field datePickerField : datePickerfFields) {
            if ("mDaySpinner".equals(datePickerField.getName())) {
                datePickerField.setAccessible(true);
                Object dayPicker = new Object();
                try {
                    dayPicker = datePickerField.get(datePicker);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                ((View) dayPicker).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears focus on both pickers so any typed value is committed, then reports start and end
     * with 0-based months.
     */
    private void tryNotifyDateSet() {
        if (mCallBack != null) {
            mDatePicker_start.clearFocus();
            mDatePicker_end.clearFocus();
            mCallBack.onDateSet(mDatePicker_start,
                    mDatePicker_start.getYear(),
                    mDatePicker_start.getMonth(),
                    mDatePicker_start.getDayOfMonth(),
                    mDatePicker_end,
                    mDatePicker_end.getYear(),
                    mDatePicker_end.getMonth(),
                    mDatePicker_end.getDayOfMonth());
        }
    }

    public DatePicker getDatePickerEnd() {
        return mDatePicker_end;
    }

    public DatePicker getDatePickerStart() {
        return mDatePicker_start;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            tryNotifyDateSet();
        }
        if (which == BUTTON_NEGATIVE && mCallBack != null) {
            // Cancel is reported only when a callback is set.
            mCallBack.onCancel();
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // Both pickers share this listener, so the view id decides which one changed, and only
        // that one is re-initialised.
        if (view.getId() == R.id.datePickerStart) {
            mDatePicker_start.init(year, month, day, this);
        }
        if (view.getId() == R.id.datePickerEnd) {
            mDatePicker_end.init(year, month, day, this);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Keys missing from the bundle read as 0.
        final int startYear = savedInstanceState.getInt(START_YEAR);
        final int startMonth = savedInstanceState.getInt(START_MONTH);
        final int startDay = savedInstanceState.getInt(START_DAY);
        mDatePicker_start.init(startYear, startMonth, startDay, this);

        final int endYear = savedInstanceState.getInt(END_YEAR);
        final int endMonth = savedInstanceState.getInt(END_MONTH);
        final int endDay = savedInstanceState.getInt(END_DAY);
        mDatePicker_end.init(endYear, endMonth, endDay, this);

    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(START_YEAR, mDatePicker_start.getYear());
        state.putInt(START_MONTH, mDatePicker_start.getMonth());
        state.putInt(START_DAY, mDatePicker_start.getDayOfMonth());
        state.putInt(END_YEAR, mDatePicker_end.getYear());
        state.putInt(END_MONTH, mDatePicker_end.getMonth());
        state.putInt(END_DAY, mDatePicker_end.getDayOfMonth());
        return state;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Moves a single picker after construction, keeping its registered listener.
     */
    public void updateEndDate(int year, int monthOfYear, int dayOfMonth) {
        mDatePicker_end.updateDate(year, monthOfYear, dayOfMonth);
    }

    public void updateStartDate(int year, int monthOfYear, int dayOfMonth) {
        mDatePicker_start.updateDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * 双日期选择回调
     */
    public interface DoubleDateCallback {
        /**
         * Months arrive 0-based, as DatePicker reports them.
         */
        void onDateSet(DatePicker datePickerStart, int yearStart, int monthOfYearStart, int dayOfMonthStart,
                       DatePicker datePickerEnd, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);

        void onCancel();
    }
}
