/*
 * Lets the user pick a date, and a time whose minute comes from caller-supplied labels in
 * ten-minute steps, then reports the choice through DateTimeCallback. The constructor preselects
 * the next slot about an hour ahead of the clock, rolls the supplied date forward past midnight,
 * and bars dates before today. On the positive button the selection is turned into milliseconds
 * and compared with the clock; a time already passed shows a toast instead of calling onDateSet.
 * The minute picker holds an index into minuts rather than a minute count, so every read of it
 * multiplies the index by ten.
 */
package net.eltatra.doctor.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.eltatra.doctor.R;

@SuppressLint("NewApi")
public class DateTimePickerDialog extends AlertDialog implements DatePicker.OnDateChangedListener {
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    /**
     * May be null; tryNotifyDateSet and the negative branch of clickListener check it before use.
     */
    private final DateTimeCallback mCallBack;
    private final static String YEAR = "YEAR";
    private final static String MOUNT = "MOUNT";
    private final static String DAY = "DAY";
    /**
     * Pads numbers to two digits, so 5 becomes "05" and the built strings match the yyyy/MM/dd
     * HH:mm pattern.
     */
    DecimalFormat df = new DecimalFormat("00");
    private DateTimePickerDialog dateTimePickerDialog;
    private Context context;
    /**
     * Labels for the minute picker; the picker's value is an index into this array.
     */
    private String[] minuts;

    public DateTimePickerDialog(Context context, DateTimeCallback callBack,
                                int year, int monthOfYear, int dayOfMonth, String[] minuts) {
        // Theme 0 leaves the choice of theme to AlertDialog.
        this(context, 0, callBack, year, monthOfYear, dayOfMonth, minuts);
        dateTimePickerDialog = this;
        this.context = context;
    }

    private Calendar mCalendar;

    public DateTimePickerDialog(Context context, int theme,
                                DateTimeCallback callBack, int year, int monthOfYear, int dayOfMonth, String[] minuts) {
        super(context, theme);
        this.context = context;
        mCalendar = Calendar.getInstance();
        dateTimePickerDialog = this;
        this.mCallBack = callBack;
        this.minuts = minuts;
        Context mContext = getContext();

        this.setButton(DialogInterface.BUTTON_POSITIVE, "确定", clickListener);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", clickListener);
        setIcon(0);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.date_time_picker, null);
        setView(view);

        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);

        mTimePicker.setIs24HourView(true);
        // Hour and minute are read from the clock as text and split on '#'; the hour starts one
        // ahead of now.
        String hourMinute = new SimpleDateFormat("HH#mm").format(new Date(System.currentTimeMillis()));
        String[] hourAndMinute = hourMinute.split("#");
        int hour = Integer.parseInt(hourAndMinute[0]) +1;
        int minute = Integer.parseInt(hourAndMinute[1]);
        // Maps the current minute to the index of the next ten-minute slot. At 14:37 this gives
        // hour 15 and index 4. For minutes 50 to 59 the index wraps to 0 and the hour moves up
        // again, so 14:55 gives hour 16 and index 0.
        if (minute < 10) {
            minute = 1;
        } else if (minute < 20) {
            minute = 2;
        } else if (minute < 30) {
            minute = 3;
        } else if (minute < 40) {
            minute = 4;
        } else if (minute < 50) {
            minute = 5;
        } else if (minute < 60) {
            minute = 0;
            hour = hour + 1;
        }
        // On rollover past midnight the passed-in date advances. Month length comes from
        // mCalendar, which holds the current month, not monthOfYear. Months are 0-based, from
        // JANUARY=0 to DECEMBER=11.
        if (hour >= 24) {
            // Example: at 23:55 the hour becomes 25 and then 1, and the day moves up by one, which
            // can carry into the next month and year.
            hour = hour - 24;
            dayOfMonth = dayOfMonth + 1;
            if (dayOfMonth > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                dayOfMonth = 1;
                monthOfYear = monthOfYear + 1;
                if (monthOfYear > Calendar.DECEMBER) {
                    monthOfYear = Calendar.JANUARY;
                    year = year + 1;
                }
            }
        }

        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        // Changes the minute picker's range to 0 through minuts.length-1, so the index set just
        // above selects one of the supplied labels.
        setNumberPickerTextSize(mTimePicker);

        mDatePicker.init(year, monthOfYear, dayOfMonth, this);

        // Set after init, so the earliest selectable date is today.
        mDatePicker.setMinDate(System.currentTimeMillis());
    }

    /**
     * Searches depth-first. NumberPickers directly under viewGroup are collected, but the first
     * LinearLayout child whose subtree yields any picker has its list returned at once, and
     * pickers gathered so far are dropped.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }



    /**
     * Only the picker whose string form contains "id/minute" is changed: its values become indices
     * into minuts and it displays those labels. No text size is set here.
     */
    private void setNumberPickerTextSize(ViewGroup viewGroup) {
        List<NumberPicker> npList = findNumberPicker(viewGroup);
        if (null != npList) {
            for (NumberPicker np : npList) {
                if(np.toString().contains("id/minute")){
                    np.setMinValue(0);
                    np.setMaxValue(minuts.length-1);
                    np.setDisplayedValues(minuts);
                }
            }
        }
    }


    /**
     * Focus is cleared first so that a value still being typed into a picker is committed before
     * it is read.
     */
    private void tryNotifyDateSet() {
        if (mCallBack != null) {
            mDatePicker.clearFocus();
            mTimePicker.clearFocus();
            // nowMillions is not the clock: it is the picked time computed by getNowMillions, with
            // the minute index times ten.
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                    mTimePicker, mTimePicker.getCurrentHour(),mTimePicker.getCurrentMinute(), getNowMillions());
        }
    }



    public DateTimePickerDialog geTimePickerDialog() {
        return dateTimePickerDialog;
    }

    public DatePicker getDatePicker() {
        return mDatePicker;
    }


    /**
     * Parses getStringDateTime, whose minute is index×10−10, so index 4 gives "30". Returns 0 on a
     * ParseException.
     */
    public long getMillions() {
        java.util.Date d;
        long start=0;
        try {
            d = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(getStringDateTime());
            start = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return start;
    }

    /**
     * Same as getMillions but parses getNowStringDateTime, whose minute is index×10, so index 4
     * gives "40".
     */
    public long getNowMillions() {
        java.util.Date d;
        long start=0;
        try {
            d = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(getNowStringDateTime());
            start = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return start;
    }

    /**
     * DatePicker months are 0-based, hence the +1: March is 2 and prints as "03".
     */
    public String getNowStringDateTime(){
        return mDatePicker.getYear() + "/" + df.format(mDatePicker.getMonth() + 1)+ "/" +
                df.format(mDatePicker.getDayOfMonth()) + " " +
                df.format(mTimePicker.getCurrentHour()) + ":" +
                df.format(mTimePicker.getCurrentMinute()*10);
    }

    public String getStringDateTime(){
        return mDatePicker.getYear() + "/" + df.format(mDatePicker.getMonth() + 1)+ "/" +
                df.format(mDatePicker.getDayOfMonth()) + " " +
                df.format(mTimePicker.getCurrentHour()) + ":" +
                df.format(mTimePicker.getCurrentMinute()*10-10);
    }

    public TimePicker getTimePicker() {
        return mTimePicker;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        // Re-initialises the picker with the new date and with this dialog as its listener.
        mDatePicker.init(year, month, dayOfMonth, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Bundle.getInt returns 0 for a missing key. Only the date is saved and restored; the time
        // picker's values are not.
        final int year = savedInstanceState.getInt(YEAR);
        final int month = savedInstanceState.getInt(MOUNT);
        final int day = savedInstanceState.getInt(DAY);
        mDatePicker.init(year, month, day, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, mDatePicker.getYear());
        state.putInt(MOUNT, mDatePicker.getMonth());
        state.putInt(DAY, mDatePicker.getDayOfMonth());
        return state;
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
    }


    /**
     * Runs for both buttons. On positive, a picked time (as getMillions computes it) earlier than
     * the clock shows the toast and skips the callback; otherwise onDateSet is called. On
     * negative, onCancel is called when a callback is set.
     */
    public OnClickListener clickListener= new OnClickListener() {
        @Override
        public void onClick( DialogInterface dialog, int which) {
            if (which == BUTTON_POSITIVE) {
                if(getMillions()<System.currentTimeMillis()){
                    Toast.makeText(context, "开始时间必须在当前时间的十分钟之后", Toast.LENGTH_LONG).show();
                    return;
                }
                tryNotifyDateSet();
            }

            if (which == BUTTON_NEGATIVE && mCallBack != null) {

                 mCallBack.onCancel();
            }
        }
    };

    /**
     * month is 0-based as DatePicker reports it, and minute is the index into minuts, not a minute
     * count.
     */
    public static interface DateTimeCallback {
        void onDateSet(DatePicker datePicker, int year, int month, int day, TimePicker timePicker, int hour, int minute, long nowMillions);
        void onCancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
