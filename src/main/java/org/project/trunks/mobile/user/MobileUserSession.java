/*
 * Base class for one user's session state: identity fields, connection flags, and the current tab,
 * row and item data. It also has UI helpers that show or close a shared waiting dialog and error
 * alerts on the activity's UI thread. Subclasses must implement resetInstance and may override the
 * hook methods, which by default do nothing or return true. progressDialogWaiting is shared
 * between the calling thread and the runnables posted to the UI thread. alert blocks its caller
 * until the user closes a dialog, so it must run off the main thread; check can test for that.
 */
package org.project.trunks.mobile.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.activity.GenericTabActivity;
import org.project.trunks.mobile.activity.data.FormItemProperties;
import org.project.trunks.mobile.activity.data.ListItemsProperties;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;

public abstract class MobileUserSession {

    static TLogger logger = new TLogger(MobileUserSession.class);

    /**
     * Static flags, shared by every session instance, not per user.
     */
    public static boolean manageSession = false;
    public static boolean showSessionTimeout = true;

    public static final String MODULE_GEST_DATA = "GEST_DATA";

    protected boolean isTablet = false;
    protected boolean sessionActive = false;

    protected boolean connected = false;
    protected boolean connectedToServer = false;

    protected boolean backPressed = false;

    protected String pwd;

    protected String login;
    protected String codlan;
    protected String id_user;
    
    protected String firstname;
    protected String lastname;
    protected String profile;

    protected int nr_row = -1;

    protected String currentTabId;
    
    protected Activity currentActivity;
    
    /**
     * Row field maps keyed by tab id; the outer map is created on the first set.
     */
    protected HashMap<String, HashMap<String, String>> hsFieldCurrentRow = null;
    
    protected HashMap<String, String> itemToTreat = null;

    protected boolean resettingStackActivity;
    
    protected String msgGlobalError = null;
    protected String toastGlobalError = null;
    
    protected String customWEB_APP_URL = null;

    protected GenericTabActivity mainActivity;
	protected ProgressDialog progressDialogWaiting;

    
    /**
     * Reads the package versionName and strips a trailing ".0.0", so "3.0.0" becomes "3" while
     * "3.1.0" stays unchanged. Any failure, including a null versionName making endsWith throw,
     * gives "-".
     */
    public static String getApplicationVersionName() {
    	String version = "-";
    	try {
    		
    		version = DefaultApplication.getContext().getPackageManager().getPackageInfo(DefaultApplication.getContext().getPackageName(), 0).versionName;
    		String suffix = ".0.0";
    		if (version.endsWith(suffix)) {
    			version = version.substring(0, version.length()-suffix.length());
    		}
    	} catch (Throwable e) {
    		version = "-";
    	}
    	
    	return version;
    }
    
    public MobileUserSession () {
    }

    /**
     * Hook that does nothing by default.
     */
    public void addCustomParams(SimpleRow rowData) {
		
	}
    
	public void showProgressDialogWaiting(GenericActivity activity) {
		showProgressDialogWaiting(activity, activity.getActivityContext().getString(R.string.msg_progress_msg_data)); 
	}

	public void showProgressDialogWaiting(GenericActivity activity, final int title) {
		showProgressDialogWaiting(activity, activity.getActivityContext().getString(title));
	}


    
    public void showProgressDialogWaiting(final GenericActivity activity, final String title) {
        logger.w("<<<< MobileUserSession.showProgressDialogWaiting...");
        
        boolean mustShowProgressDialogWaiting = true;
        // When a dialog is already showing, its title is read through Android's internal
        // "alertTitle" id. If the title is the same, the dialog is kept; otherwise the dialog is
        // closed and replaced.
        if (progressDialogWaiting != null && progressDialogWaiting.isShowing()) {
            TextView tv = (TextView) progressDialogWaiting.findViewById(activity.getResources().getIdentifier("alertTitle", "id", "android"));
            if (tv != null && tv.getText().toString().equals(title)) {
                mustShowProgressDialogWaiting = false;
            } else {
            	// force close
                killProgressDialogWaiting(activity);
            }
        }
            
        if (mustShowProgressDialogWaiting) {
            Runnable run = new Runnable() {

                public void run() {

                    try {
                        logger.d("<<<< MobileUserSession.showProgressDialogWaiting.run...");
                        // Checked again on the UI thread, because the dialog can change between
                        // posting and running.
                        if (progressDialogWaiting != null && progressDialogWaiting.isShowing()) {
                            progressDialogWaiting.dismiss();
                        }
                        // Indeterminate dialog: the title is the passed text and the message comes
                        // from a string resource.
                        progressDialogWaiting = ProgressDialog.show(activity.getActivityContext(), title, activity.getActivityContext().getString(R.string.msg_progress_dialog_title), true);
                        activity.getWindow().getDecorView().invalidate();
                    } catch (Throwable e) {
                        // Failures to show the dialog are only logged, so callers are not
                        // interrupted.
                        logger.w("<<<< MobileUserSession.showProgressDialogWaiting.run - ERROR : " + e.getMessage());
                    }
                }
            };

            // runOnUiThread runs at once when already on the UI thread and otherwise posts the
            // runnable, because dialogs must be created there.
            activity.getActivityContext().runOnUiThread(run);
        }
    }
    
    public void killProgressDialogWaiting(final GenericActivity activity) {

        activity.getActivityContext().runOnUiThread(new Runnable() {

            public void run() {
                if ((progressDialogWaiting != null) && progressDialogWaiting.isShowing()) {
                    progressDialogWaiting.dismiss();
                }
            }
        });

    }

    public void showAlertDialog(final GenericActivity activity, final String msg) {
    	
    	// Both runnables go to the same UI thread in order, so the waiting dialog is dismissed
    	// before the alert appears.
    	killProgressDialogWaiting(activity);

        activity.getActivityContext().runOnUiThread(new Runnable() {

            public void run() {
                AlertManager.show((Context) activity.getActivityContext(), activity.getActivityContext().getString(R.string.lbl_msg_error), msg);
            }
        });
    }
    
	/**
	 * Throws a RuntimeException when called from the UI (main) thread.
	 */
	protected static void check() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("Error: This is UI thread");
		}
	}
	
	/**
	 * Posts a dialog to the UI thread, then waits on result until the dismiss listener sets it to
	 * true and notifies. Called on the main thread, the wait would block the thread that must show
	 * the dialog.
	 */
	protected static boolean alert(final Activity activity, final String msg) throws InterruptedException {
		final Holder<Boolean> result = new Holder<Boolean>(false);
		Thread.currentThread();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dlg = new AlertDialog.Builder(activity).create();
				dlg.setMessage(msg);
				// The OK button needs no action of its own: clicking it dismisses the dialog, and
				// that fires the dismiss listener.
				dlg.setButton("OK", new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
					}
				}); 
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// notify must be called while holding result's monitor, or Java throws
						// IllegalMonitorStateException.
						synchronized(result) {
							result.setValue(true);
							result.notify();
						}
					}
				});
				dlg.show();
			}
		});
		synchronized(result) {
			// An interrupt while waiting propagates as InterruptedException to the caller.
			result.wait();
		}
		return result.getValue();
    }
	
	/**
	 * Mutable box that lets anonymous inner classes write a result through a final reference.
	 */
	public static class Holder<T> {
		private T value;

		public Holder(T _value) {
			value = _value;
		}
		public T getValue() {
			return value;
		}
		public void setValue(T value) {
			this.value = value;
		}
	}
	
    /**
     * Returns null when no map has been stored yet or when the tab id has none.
     */
    public HashMap<String, String> getHsFieldCurrentRow(String tabId) {
    	HashMap<String, String> hsFieldCurrentRowToReturn = null;
    	if (hsFieldCurrentRow != null) { 
    		hsFieldCurrentRowToReturn = hsFieldCurrentRow.get(tabId);
    	}
    	return hsFieldCurrentRowToReturn;
    }

    /**
     * Stores the given map by reference and replaces any earlier map for the same tab.
     */
    public void setHsFieldCurrentRow(String tabId, HashMap<String, String> hsFieldCurrentRow) {
    	
    	if (this.hsFieldCurrentRow == null) {
    		this.hsFieldCurrentRow = new HashMap<String, HashMap<String,String>>();
    	}
    	
    	this.hsFieldCurrentRow.put(tabId, hsFieldCurrentRow);
    }
    
	public void gestListItemsDataAccess(ListItemsProperties listItemsProperties, ArrayList<HashMap<String, String>> listItems){	
		
	}

	/**
	 * Default hook that always allows access by returning true.
	 */
	public boolean gestFormItemDataAccess(FormItemProperties formItemProperties, HashMap<String, String> hmFormItemData){	
		
		return true;
	}
	
	/**
	 * Both this and getApplicationDate return the device clock's current time.
	 */
	public synchronized Date getApplicationTime() {
        return new Date();
    }
	
	public synchronized Date getApplicationDate() {
        return new Date();
    }
	
	public boolean isEmulator(){
		// True only when Build.DEVICE equals "generic", ignoring case.
		return Build.DEVICE.equalsIgnoreCase("generic");
	}
	
	public abstract void resetInstance();
	
	/**
	 * Null until setMainActivity is called.
	 */
	public GenericTabActivity getMainActivity() {
		return mainActivity;
	}
	
	public void setMainActivity(GenericTabActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public String getPwd() {
		return pwd;
	}
	
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	public String getLogin() {
		return login;
	}
	
	public String getCodlan() {
		return codlan;
	}

	public void setCodlan(String codlan) {
		this.codlan = codlan;
	}
	
	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getId_user() {
		return id_user;
	}
	public void setId_user(String id_user) {
		this.id_user = id_user;
	}
	
	public String getFirstname() {
		return firstname;
	}
	
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	
	public boolean isTablet() {
		return isTablet;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}
	
	public int getNr_row() {
		return nr_row;
	}

	public void setNr_row(int nr_row) {
		this.nr_row = nr_row;
	}

	public String getCurrentTabId() {
		return currentTabId;
	}

	public void setCurrentTabId(String currentTabId) {
		this.currentTabId = currentTabId;
	}
	
	public HashMap<String, String> getItemToTreat() {
		return itemToTreat;
	}

	public void setItemToTreat(HashMap<String, String> itemToTreat) {
		this.itemToTreat = itemToTreat;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public boolean isResettingStackActivity() {
		return resettingStackActivity;
	}

	public void setResettingStackActivity(boolean resettingStackActivity) {
		this.resettingStackActivity = resettingStackActivity;
	}

	public String getMsgGlobalError() {
		return msgGlobalError;
	}

	public void setMsgGlobalError(String msgGlobalError) {
		this.msgGlobalError = msgGlobalError;
	}
	
	public String getToastGlobalError() {
		return toastGlobalError;
	}

	public void setToastGlobalError(String toastGlobalError) {
		this.toastGlobalError = toastGlobalError;
	}

	public String getCustomWEB_APP_URL() {
		return customWEB_APP_URL;
	}

	public void setCustomWEB_APP_URL(String customWEB_APP_URL) {
		this.customWEB_APP_URL = customWEB_APP_URL;
	}

	public boolean isConnectedToServer() {
		return connectedToServer;
	}

	public void setConnectedToServer(boolean connectedToServer) {
		this.connectedToServer = connectedToServer;
	}

	public boolean isSessionActive() {
		return sessionActive;
	}

	public void setSessionActive(boolean sessionActive) {
		this.sessionActive = sessionActive;
	}

	public boolean isBackPressed() {
		return backPressed;
	}

	public void setBackPressed(boolean backPressed) {
		this.backPressed = backPressed;
	}
}
