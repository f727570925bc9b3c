/*
 * Dialog that edits the date-time text of a TextView through a DateTimeSelector. display reads the
 * current text, loads it into the picker, connects the three buttons to onClick and shows the
 * dialog. onClick then writes the picker value back in DateUtil's complete format, sets the value
 * to "now", or cancels. display must run before any click, because onClick relies on textview and
 * mDateTimePicker, which only display assigns.
 */
package org.project.trunks.mobile.ui.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.manager.IGenericActivityManager;
import org.project.trunks.utilities.DateUtil;

public class DateTimeDialog extends Dialog implements View.OnClickListener {

    RelativeLayout mDateTimeDialogView;
    DateTimeSelector mDateTimePicker;
    TextView textview;

    /**
     * Optional source of the "now" time; when null, the device clock is used through a new
     * GregorianCalendar.
     */
    IGenericActivityManager activityManager = null;
    
    Context cxt;

    public DateTimeDialog(Context context) {
        super(context);
        this.cxt = context;
    }

    public DateTimeDialog(Context context, int theme) {
        super(context, theme);
        this.cxt = context;
    }

    public DateTimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.cxt = context;
    }
    
    
    public DateTimeDialog(IGenericActivityManager activityManager, Context context) {
        
    	super(context);
        this.cxt = context;
        
        this.activityManager = activityManager;
    }

    
    public void display(TextView tView) {
        textview = tView;
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        mDateTimePicker = (DateTimeSelector) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
        
        String sDate = tView.getText().toString();

        // Fall back to the current date when the text is not a valid date
        boolean isValid = false;
        // Empty text counts as valid but is still replaced by the current time below.
        if (sDate.equals("")) {
            isValid = true;
        } else if (sDate.length() == 10 && DateUtil.isValidDate(sDate)) {
            isValid = true;
        } else if (sDate.length() == DateUtil.completeFormatter.toPattern().length() && DateUtil.stringToCompleteDate(sDate) != null) {
            isValid = true;
        }
        // Empty or invalid text is replaced by the current date and time in the complete format.
        if (!isValid || sDate.equals("")) {
        	sDate =  DateUtil.completeDateToString(new Date());
        }
        
        // Fixed character positions: day from 0-1, month from 3-4, year from 6-9. Both accepted
        // formats must place these fields there.
        int iDay = Integer.parseInt(sDate.substring(0,2));
        int iMonth = Integer.parseInt(sDate.substring(3,5));
        int iYear = Integer.parseInt(sDate.substring(6,10));
        
        
        // The month is passed 1-based; DateTimeSelector.updateDate subtracts one for DatePicker's
        // 0-based months.
        mDateTimePicker.updateDate(iYear, iMonth, iDay);
        
        // Only text longer than 15 characters carries a time, with the hour from 11-12 and the
        // minutes from 14-15. Date-only text leaves the picker's time unchanged.
        if (sDate.length() > 15) {
        	int iHour = Integer.parseInt(sDate.substring(11,13));
        	int iMinutes = Integer.parseInt(sDate.substring(14,16));
        	mDateTimePicker.updateTime(iHour, iMinutes);
        }
        
        Button bSetDateTime = ((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime));
        bSetDateTime.setOnClickListener(this);
        Button bCancel = ((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog));
        bCancel.setOnClickListener(this);
        
        Button btnNow = ((Button) mDateTimeDialogView.findViewById(R.id.btn_now));
        btnNow.setOnClickListener(this);
        
        
        setContentView(mDateTimeDialogView);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.SetDateTime) {

            // Clearing focus makes the pickers commit any value still being typed before the
            // calendar is read.
            mDateTimePicker.clearFocus();
            textview.setText(mDateTimePicker.getCalendar());

            dismiss();
        } else if (v.getId() == R.id.CancelDialog) {
            // cancel, unlike dismiss, also fires any cancel listener; the TextView is left
            // unchanged.
            cancel();
        } else if (v.getId() == R.id.btn_now) {

        	Calendar calendarNow = null;
    		if (activityManager != null) {
    			calendarNow = activityManager.getDateNow();
    		} else {
    			calendarNow = new GregorianCalendar();
    		}
        	
            // Only the selector's calendar is replaced, not the visible pickers, which is enough
            // here because the dialog closes right after.
            mDateTimePicker.setDateNow(calendarNow);
            textview.setText(mDateTimePicker.getCalendar());

            dismiss();
        }    
    }

}
