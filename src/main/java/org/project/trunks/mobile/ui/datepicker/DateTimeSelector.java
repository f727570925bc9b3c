/*
 * Compound view that keeps one Calendar in step with a DatePicker and a 24-hour TimePicker, shown
 * one at a time in a ViewSwitcher that two buttons toggle. The pickers' change listeners write
 * into mCalendar, and getCalendar and getDateTimeMillis read it back. updateDate and updateTime
 * push values into the pickers, which reach mCalendar through those listeners. setDateNow instead
 * swaps the calendar directly, leaving the pickers as they were.
 */
package org.project.trunks.mobile.ui.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import java.util.Calendar;

import org.project.trunks.mobile.R;
import org.project.trunks.utilities.DateUtil;

public class DateTimeSelector extends RelativeLayout implements View.OnClickListener,
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    /**
     * Holds the value this view returns; it starts at the current time.
     */
    private Calendar mCalendar;
    private ViewSwitcher viewSwitcher;

    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimeSelector(Context context) {
        this(context, null);
    }

    public DateTimeSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimeSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The container is attached to this view, while the date and time layouts are inflated
        // detached so they can be added to the switcher.
        inflater.inflate(R.layout.datetimepicker, this, true);

        LinearLayout datePickerView = (LinearLayout) inflater.inflate(
                R.layout.datepicker, null);

        LinearLayout timePickerView = (LinearLayout) inflater.inflate(
                R.layout.timepicker, null);

        mCalendar = Calendar.getInstance();

        viewSwitcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);

        datePicker = (DatePicker) datePickerView.findViewById(R.id.DatePicker);
        // The picker starts at the calendar's date, with months 0-based as in Calendar, and
        // reports changes to this view.
        datePicker.init(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar
                .get(Calendar.DAY_OF_MONTH), this /* onDateChangedListener */);

        timePicker = (TimePicker) timePickerView.findViewById(R.id.TimePicker);
        timePicker.setOnTimeChangedListener(this);
        timePicker.setIs24HourView(true);

        ((Button) findViewById(R.id.switchDate)).setOnClickListener(this);
        ((Button) findViewById(R.id.switchTime)).setOnClickListener(this);

        // Index 0 is the date panel and index 1 the time panel, so showPrevious goes to the date
        // and showNext to the time.
        viewSwitcher.addView(datePickerView, 0);
        viewSwitcher.addView(timePickerView, 1);
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {

        // Keeps the current hour and minute; seconds and milliseconds are not touched.
        mCalendar.set(year, monthOfYear, dayOfMonth,
                mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE));

    }

    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        // Keeps the current date and changes only the hour and minute.
        mCalendar.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

    }

    public void onClick(View v) {
        // The pressed button is disabled and the other enabled, so each button only works while
        // the other panel is shown and the switcher never moves past its two children.
        if (v.getId() == R.id.switchDate) {
            v.setEnabled(false);
            findViewById(R.id.switchTime).setEnabled(true);
            viewSwitcher.showPrevious();
        } else if (v.getId() == R.id.switchTime) {
            v.setEnabled(false);
            findViewById(R.id.switchDate).setEnabled(true);
            viewSwitcher.showNext();
        }
    }

    protected void setDateNow(Calendar calendarNow) {
    	// The caller's Calendar object itself becomes the stored value; the pickers keep showing
    	// their old values.
    	mCalendar = calendarNow;
    }
    
    public String getCalendar() {
        return DateUtil.completeDateToString(mCalendar.getTime());
    }
    
    public long getDateTimeMillis() {
        return mCalendar.getTimeInMillis();
    }
    
    
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        // Converts a 1-based month to DatePicker's 0-based one: updateDate(y, 3, d) passes 2,
        // which Calendar treats as March.
        datePicker.updateDate(year, monthOfYear - 1, dayOfMonth);
    }
    
    public void updateTime(int currentHour, int currentMinute) {
        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMinute);
    }

}
