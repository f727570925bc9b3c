/*
 * Shows long-duration toasts in three variants (success, warning and error), each with its own
 * background drawable. Every variant is placed with a gravity and a vertical offset kept in
 * fields. Each int overload resolves a string resource through the activity and passes the text to
 * the matching String overload. By default all toasts sit bottom-centre, 50 pixels up; the
 * two-argument constructor sets both gravities to the same value.
 */
package org.project.trunks.mobile.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import org.project.trunks.mobile.R;

public class ToastManager {

    protected int gravity_success = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    protected int gravity_error = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Passed as the y offset to setGravity, in pixels; the x offset is always 0.
     */
    protected int offsetY = 50;
    
    public ToastManager() {
    	
    }

    public ToastManager(int gravity, int offsetY) {
        this.gravity_success = gravity;
        this.gravity_error = gravity;
        this.offsetY = offsetY;
    }

    // ----------
    // SUCCESS MESSAGE
    // ----------
    public void showSuccessToast(Activity activity, int resourceId) {
    	showSuccessToast(activity, activity.getString(resourceId));    
    }

    public void showSuccessToast(Activity activity, String msg) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        toast.setGravity(gravity_success, 0, offsetY);
        // The background is only replaced when the toast exposes a view; when getView returns null
        // the plain toast still shows the text.
        if (toast.getView() != null) toast.getView().setBackground(activity.getResources().getDrawable(R.drawable.toast_success));
        toast.show();
    }


    // ----------
    // WARNING MESSAGE
    // ----------
    public void showWarningToast(Activity activity, int resourceId) {
    	showWarningToast(activity, activity.getString(resourceId));    
    }

    public void showWarningToast(Activity activity, String msg) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        // Warning toasts are placed with gravity_success, not gravity_error.
        toast.setGravity(gravity_success, 0, offsetY);
        if (toast.getView() != null) toast.getView().setBackground(activity.getResources().getDrawable(R.drawable.toast_warning));
        toast.show();
    }

    // ----------
    // ERROR MESSAGE
    // ----------
    public void showErrorToast(Activity activity, int resourceId) {
    	showErrorToast(activity, activity.getString(resourceId));    
    }
    
    public void showErrorToast(Activity activity, String msg) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        toast.setGravity(gravity_error, 0, offsetY);
        if (toast.getView() != null) toast.getView().setBackground(activity.getResources().getDrawable(R.drawable.toast_error));
        toast.show();

    }
}
