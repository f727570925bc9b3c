/*
 * Serves as the base screen for the app. It hands creation, layout, key and menu handling to a
 * pluggable IGenericActivityManager that the constructor builds by reflection. On every resume it
 * checks the shared MobileUserSession and finishes the screen when the session has expired. It
 * also wires date fields to their calendar and step buttons, and unwinds a chain of screens
 * started for result by passing the -5 (exit) or -6 (close) result code back up. On destroy or low
 * memory it releases view drawables.
 */
package org.project.trunks.mobile.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.manager.ApplicationManager;
import org.project.trunks.mobile.manager.GenericActivityManager;
import org.project.trunks.mobile.manager.IGenericActivityManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.TDateEditText;
import org.project.trunks.mobile.ui.datepicker.DateTimeDialog;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;

public class GenericActivity extends FragmentActivity {
	/**
	 * One logger shared by every GenericActivity subclass instance.
	 */
	static TLogger logger = new TLogger(GenericActivity.class);
	
	/**
	 * Never null once the constructor returns, because the finally block falls back to
	 * GenericActivityManager.
	 */
	protected IGenericActivityManager activityManager = null;
	/**
	 * The date field that the last calendar or step button acted on; dateSetListener writes the
	 * picked date into it.
	 */
	protected TextView dateField = null;

	protected ProgressDialog mProgressDialog;
	protected boolean isOpenPopupInProgress;
	
	protected String progressDialogTitle = null;
	protected String progressDialogMessage = null;
	
	protected String genericCallingActivityClass;
	
	protected boolean hasActionBar = true;
	/**
	 * Set to true in onActivityResult when an exit or close request arrives from a child screen.
	 */
	protected boolean exitOrClose = false;
	
	/**
	 * Reads the manager class name from the "manager" properties under ACTIVITY_MANAGER and calls
	 * its constructor taking exactly GenericActivity.class. A missing class, a missing constructor
	 * or a class of the wrong type throws; the error is logged and the default manager is used
	 * instead.
	 */
	public GenericActivity() {
		try {
			String className = Properties.getProperty("manager", "ACTIVITY_MANAGER");
			if(className != null) {
				Object[] tObjects = new Object[] {this};
				Class[] tClasses = new Class[] {GenericActivity.class};
				activityManager = (IGenericActivityManager)Class.forName(className).getConstructor(tClasses).newInstance(tObjects);
			}
		} catch(Throwable e) {
			logger.e(">>>>> GenericActivity() - ERROR : ", e);
		} finally {
			if(activityManager==null)
				activityManager = new GenericActivityManager(this);
		}
	}
	
	public Activity getActivityContext() {
		return this;
	}
	
	/**
	 * Exposes findViewById to collaborators such as the manager.
	 */
	public View genericFindViewById(int id) {
		return findViewById(id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the manager sees a created window.
		activityManager.onCreate(savedInstanceState);
	}
	
	@Override 
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notifies the manager only after the layout is inflated, so the manager can look up views
		// in it.
		activityManager.setContentView(layoutResID);
		
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		activityManager.setContentView(view);
	}
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Key handling is decided entirely by the manager; it can call superOnKeyDown to get the
    	// platform's default behaviour.
    	return activityManager.onKeyDown(keyCode, event);
    }
	
	public boolean superOnKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		logger.d("GenericActivity("+this+").onPause()...");
		// Hides the soft keyboard before the screen loses focus so it is not left open over the
		// next screen.
		hideVirtualKeyboard();
		super.onPause();
	}
	
	/**
	 * Re-runs the full resume logic, including the session check and super.onResume.
	 */
	public void onResumeManually() {
		onResume();
	}
	
	protected void resetBackPressed() {
		// Assumes a session exists; onResume only calls this inside its null check.
		MobileUserSessionManager.getUserSession().setBackPressed(false);
	}
	
	@Override
	protected void onResume() {
		// With no session object at all, the expiry check is skipped and only the remaining resume
		// steps run.
		if(MobileUserSessionManager.getUserSession()!=null) {
			logger.d("GenericActivity("+this+").onResume (backPressed ? "+MobileUserSessionManager.getUserSession().isBackPressed()+")...");
			resetBackPressed();
			
			logger.d("<<< GenericActivity("+this+").onResume - login : '"+MobileUserSessionManager.getUserSession().getLogin()+"'");
			logger.d("<<< GenericActivity("+this+").onResume - session active ? "+MobileUserSessionManager.getUserSession().isSessionActive());
			
			boolean ignore = false;
			try {
				// Any failure here, for example when the package has no launch intent, is
				// swallowed and leaves ignore false.
				String launchActivityName = getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName();
				// Both names are fully qualified class names without the "class " prefix.
				if(getClass().getName().equals(launchActivityName)) {
					// The launcher activity is exempt from the expiry check and is not finished
					// when the session is inactive.
					ignore = true;
				}
			} catch(Throwable e) {}
			
			if(MobileUserSession.manageSession && !ignore && (!MobileUserSessionManager.getUserSession().isSessionActive())) {
				logger.d("<<< GenericActivity("+this+").onResume - finish it !");
				
				// The static flag is cleared before the toast, so when several screens finish in
				// turn only the first one shows the message.
				if(MobileUserSession.showSessionTimeout) {
					MobileUserSession.showSessionTimeout = false;
					(new org.project.trunks.mobile.ui.ToastManager()).showSuccessToast(this, "Session expired.");
				}
				finish();
			}
		} else {
			logger.d("<<< GenericActivity("+this+").onResume - session is null");
		}
		// super.onResume must still run even after finish(), because Android requires it in every
		// onResume override.
		super.onResume();
		if (activityManager != null) {
			activityManager.activate();
		}
		
		// Runs on every resume so text follows a locale changed while this screen was in the
		// background.
		updateAfterChangeLocale();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		logger.d("GenericActivity("+this+").onPostCreate()...");
		super.onPostCreate(savedInstanceState);
		if(MobileUserSessionManager.getUserSession()!=null) {
			// Once this screen is created, any waiting progress dialog tracked by the session is
			// closed.
			MobileUserSessionManager.getUserSession().killProgressDialogWaiting(this);
		}
	}
	
	public void hideVirtualKeyboard() {
		if(getWindow().getDecorView()!=null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		// Also sets the window's soft input state to hidden, which keeps the keyboard from
		// reopening automatically.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/*
	 * METHOD TO OVERRIDE
	 */
	public void valueChanged(View v, String oldValue, String newValue) {
	}	
		
	/**
	 * Finds the text field a button acts on. The name comes from the view's tag, or from its
	 * resource entry name when the tag is empty, and the refContext prefix is then removed. For
	 * example, a button named BTN_DATE_startDate with prefix BTN_DATE_ targets the field
	 * startDate. replaceFirst treats the prefix as a regex, and a view with no id makes
	 * getResourceEntryName throw, which callers catch.
	 */
	public Object getDateField(View v, String refContext) {
		logger.d("GenericActivity("+this+").getDateField - refContext = '"+refContext+"' ...");
		String resourceName = null;
		
		if(v!=null) {
			if (v.getTag()!=null) {
				resourceName = StringUtilities.getNString(v.getTag().toString());
			}
			
			if (StringUtilities.getNString(resourceName).equals("")) {
				int ID = v.getId();
				resourceName = getResources().getResourceEntryName(ID);
			}
		}
		
		if(!StringUtilities.getNString(resourceName).equals("")) {
			String sIdDateField = resourceName.replaceFirst(refContext, "");
			View viewForField = org.project.trunks.mobile.util.ActivityUtilities.getViewForField(this, sIdDateField);
			// Only a TextView is returned; any other view, or no match, gives null.
			if(viewForField!=null && viewForField instanceof TextView)
				return viewForField;
		}
		return null;
	}
	
	public void manageViewOnClick(View v) {
	}
	
	public void openCalendar(View v) {
		try{
			logger.d("GenericActivity("+this+").openCalendar...");
			Object o = getDateField(v,"BTN_DATE_");
			if(!(o!=null && o instanceof TextView))
				return;
			dateField = (TextView)o;
			
			String sDate = dateField.getText().toString();
			
			String format = "";
			// A plain TextView keeps format as an empty string; a TDateEditText with no format set
			// falls back to dd/MM/yyyy.
			if(dateField instanceof TDateEditText) {
				TDateEditText tDateEditText = (TDateEditText)dateField;
				format = StringUtilities.getEString(tDateEditText.getFormat(), "dd/MM/yyyy");
			}
			
			// Text counts as valid when it is empty, a 10-character date accepted by DateUtil, or
			// a value parsed by the complete formatter when the field uses that pattern.
			boolean isValid = false;
			if(sDate.equals("")) {
				isValid = true;
			} else if(sDate.length()==10 && DateUtil.isValidDate(sDate)) {
				isValid = true;
			} else if(format.equals(DateUtil.completeFormatter.toPattern()) && DateUtil.stringToCompleteDate(sDate)!=null) {
				isValid = true;
			}
			
			// Empty or invalid text is replaced by the current time in the complete format, so the
			// substrings below always have a value to parse.
			if(!isValid || sDate.equals("")) {
				sDate = DateUtil.completeDateToString(new Date());
			}
			 	
			// Assumes day, month and year sit at characters 0-1, 3-4 and 6-9. The month is reduced
			// by one because DatePickerDialog counts months from 0.
			int iDay = Integer.parseInt(sDate.substring(0, 2));
			int iMonth = Integer.parseInt(sDate.substring(3, 5))-1;
			int iYear  = Integer.parseInt(sDate.substring(6, 10));
			
			// A non-empty format whose length is not 10 is only supported when it equals the
			// complete pattern, which opens DateTimeDialog. Otherwise the user gets an error
			// alert. Plain fields and 10-character formats use the standard picker.
			if(!format.equals("") && format.length()!=10) {
				if(format.equals(DateUtil.completeFormatter.toPattern())) {
					
					DateTimeDialog mDateTimeDialog = new DateTimeDialog(getActivityManager(), getActivityContext());
					mDateTimeDialog.setCanceledOnTouchOutside(false);
					mDateTimeDialog.display(dateField);
					
				} else {
					AlertManager.show(getActivityContext(), "Error", "Date format ["+format+"] is not unknown.");
				}
			} else {
				Dialog dialog = new DatePickerDialog(getActivityContext(), dateSetListener, iYear, iMonth, iDay);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} catch(Throwable e) {
			// Parsing failures, such as text too short for the substrings, end up here and are
			// shown to the user.
			logger.e("GenericActivity("+this+").openCalendar - ERROR : ", e);
			AlertManager.show(getActivityContext(), "Error", "Error : "+e.getMessage());
		}
	}
	
	public void dateDecreaseInterval(View v) {
		logger.d("GenericActivity("+this+").dateDecreaseInterval...");
		
		try {
			// The DI_ prefix leads to the same field name as the calendar button, so each step
			// button edits its paired field.
			Object o = getDateField(v,"BTN_DATE_DI_");
			setDateNewInterval(o, -1);
		} catch(Throwable e) {
			logger.e("GenericActivity("+this+").dateDecreaseInterval - ERROR : ", e);
			AlertManager.show(getActivityContext(), "Error", "Error : "+e.getMessage());
		}
	}
	
	public void dateIncreaseInterval(View v) {
		logger.d("GenericActivity("+this+").dateIncreaseInterval...");
		try {
			Object o = getDateField(v,"BTN_DATE_II_");
			setDateNewInterval(o, 1);
		} catch(Throwable e) {
			logger.e("GenericActivity("+this+").dateIncreaseInterval - ERROR : ", e);
			AlertManager.show(getActivityContext(), "Error", "Error : "+e.getMessage());
		}
	}
	
	/**
	 * Moves a date-time field by the interval in minutes from DATE_TIME_INTERVAL, which defaults
	 * to 15. A null object gives a null calendar and nothing changes. A non-TextView makes the
	 * cast throw, and the calling handler catches it.
	 */
	protected void setDateNewInterval(Object o, int intervalFactor) throws Throwable {
		dateField = (TextView)o;
		Calendar svgCurrentValue = new GregorianCalendar();
		Calendar cal = getCalendarFromObject(o, svgCurrentValue);
		
		if(cal!=null) {
			int interval = Integer.parseInt(StringUtilities.getEString(ApplicationProperties.getProperty("DATE_TIME_INTERVAL"), "15")); // 15 minutes
			// An increase always adds the interval after snapping down to the quarter, so 10:37
			// becomes 10:30 and then 10:45. A decrease only subtracts when the minute was already
			// on a quarter: 10:37 just snaps to 10:30, while 10:30 becomes 10:15.
			if(intervalFactor>0 || (intervalFactor<0 && svgCurrentValue.get(Calendar.MINUTE)==cal.get(Calendar.MINUTE))) {
				cal.add(Calendar.MINUTE, (intervalFactor*interval));
			}
			dateField.setText(DateUtil.completeFormatter.format(cal.getTime()));
		}
	}
	
	/**
	 * Returns the field's time with minutes snapped down to 0, 15, 30 or 45, whatever the
	 * configured interval. The unsnapped time is written into currentValue for the caller's
	 * comparison. It returns null when the text length differs from the complete pattern, and a
	 * parse error propagates.
	 */
	protected Calendar getCalendarFromObject(Object o, Calendar currentValue) throws Throwable {
		if(o!=null && o instanceof TextView) {
			dateField = (TextView)o;
			String sDate = dateField.getText().toString();
			
			if(!sDate.equals("") && sDate.length()==DateUtil.completeFormatter.toPattern().length()) {
				Date date = DateUtil.completeFormatter.parse(sDate);
				currentValue.setTime(date);
				int minutes = currentValue.get(Calendar.MINUTE);
				
				if(minutes>=45) {
					minutes = 45;
				} else if(minutes>=30) {
					minutes = 30;
				} else if(minutes>=15) {
					minutes = 15;
				} else {
					minutes = 0;
				}
				
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				calendar.set(Calendar.MINUTE, minutes);
				return calendar;
			}
		}
		return null;
	}
	
	/**
	 * Closes both this screen's own dialog and the session's waiting dialog. A missing session
	 * throws, and the error is only logged as a warning.
	 */
	public void killProgressDialog() {
		try {
			if(mProgressDialog!=null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			MobileUserSessionManager.getUserSession().killProgressDialogWaiting(this);
		} catch(Throwable e) {
			logger.w("GenericActivity("+this+").killProgressDialog - ERROR - "+e.getMessage());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.d("GenericActivity("+this+").onActivityResult("+resultCode+")");
		logger.d("GenericActivity("+this+").onActivityResult - data : "+data+" EXIT ? "+(data==null?"":data.getBooleanExtra("EXIT", false))+" CLOSE ? "+(data==null?"":data.getBooleanExtra("CLOSE", false)));
		
		// Result -5 or an EXIT extra makes this screen exit too; exitApplication sets the same
		// result and finishes. Each screen started for result therefore passes the request to its
		// parent until the chain unwinds.
		if(resultCode== -5 || ((data!=null) && (data.getBooleanExtra("EXIT", false)))) {
			exitOrClose = true;
			exitApplication();
		} else if(resultCode== -6 || ( (data!=null) && (data.getBooleanExtra("CLOSE", false)) )) {
			exitOrClose = true;
			closeActivities();
		}
	}
  
	public void exitApplication() {
    	try {
    		// Resets the session before finishing so the request also clears the user's session.
    		MobileUserSessionManager.getUserSession().resetInstance();
			logger.v("---------------------------------------------------------");
			logger.v(" EXIT APPLICATION("+this.getClass().getName()+")...");
			logger.v("---------------------------------------------------------");
			Intent intent = new Intent();
			intent.putExtra("EXIT", true);
	 		getActivityContext().setResult(-5, intent);
				
			finish();
    	} catch(Throwable e) {
    		logger.e(" EXIT APPLICATION - ERROR ", e);
    		// If anything in the orderly exit throws, the process is ended instead.
    		System.exit(0);
    	}
    }
	
	public void closeActivities() {
    	try {
			logger.v("---------------------------------------------------------");
			logger.v(" CLOSE ACTIVITIES("+this.getClass().getName()+")...");
			logger.v("---------------------------------------------------------");
			Intent intent = new Intent();
			intent.putExtra("CLOSE", true);
	 		getActivityContext().setResult(-6, intent);
				
			finish();
    	} catch(Throwable e) {
    		logger.e("CLOSE ACTIVITIES - ERROR ", e);
    		System.exit(0);
    	}
    }
	
	/**
	 * Returns true here; GenericActivityPopup overrides it to return false.
	 */
	public boolean isActivable() {
		return true;
	}
	
	/*
	 * Specific methods
	 */
	public void fillConvertView(View convertView, int position, HashMap<String, String> row) {
		
	}
	
	public void gestPreferences(View v) {
    	if(activityManager!=null) {
    		activityManager.gestPreferences(v);
    	}
	}
	
	public void gestTools(View v) {
		if(activityManager!=null) {
			activityManager.gestTools(v);
		}
	}
	
	public void gestShare(View v) {
		if(activityManager!=null) {
			activityManager.gestShare(v);
		}
	}
	
	public void gestDisconnect(View v) {
		if(activityManager!=null) {
			activityManager.gestDisconnect(v);
		}
	}
	
	public void gestConnect(View v) {
		if(activityManager!=null) {
			activityManager.gestConnect(v);
		}
	}
	
	/**
	 * Marks the session as back-pressed before the manager handles navigation; the next onResume
	 * clears the mark.
	 */
	public void gestBack(View v) {
		logger.v("<<<<< "+this.getClass().getName()+".gestBack...");
		if(MobileUserSessionManager.getUserSession()!=null)
			MobileUserSessionManager.getUserSession().setBackPressed(true);
		if(activityManager!=null) {
			activityManager.gestBack(v);
		}
	}
	
	@Override
	public void onBackPressed() {
		logger.v("<<<<< "+this.getClass().getName()+".onBackPressed...");
		if(MobileUserSessionManager.getUserSession()!=null)
			MobileUserSessionManager.getUserSession().setBackPressed(true);
		super.onBackPressed();
	}
	
	public void gestActionMenuBar(View v) {
		if(activityManager!=null) {
    		activityManager.gestActionMenuBar(v);
    	}
	}
	
	public void gestActionSlideMenu(View v) {
		if(activityManager!=null) {
    		activityManager.gestActionSlideMenu(v);
    	}
	}
	
	/**
	 * Toggles a collapsible panel and its open or closed icon. An ImageView carries the panel id
	 * in its tag. A TextView with id lbl_X maps to the image img_X and the panel X.
	 */
	public void gestCollapsiblePanel(View v) {
		String tag = null;
		ImageView imageView = null;
		if(v instanceof ImageView) {
			imageView = (ImageView)v;
			tag = imageView.getTag().toString();
			
		} else if(v instanceof TextView) {
			try {
				String lblID = org.project.trunks.mobile.util.ActivityUtilities.getViewId(this, v);
				if(lblID==null)
					return;
				String imgID = lblID.replaceFirst("lbl_", "img_");
				imageView = (ImageView)org.project.trunks.mobile.util.ActivityUtilities.getViewForField(this, imgID);
				tag = lblID.replaceFirst("lbl_", "");
			}catch(Throwable e) {
				logger.e("<<<< ResultatsActivity.gestCollapsiblePanel("+v.getTag()+") [Retrieve ImageView from TextView] ERROR : "+e.getMessage());
				return;
			}
		}
		
		// getIdentifier returns 0 for an unknown name, and findViewById then gives null, so
		// nothing is toggled.
		int id_panel_content = getResources().getIdentifier(tag, "id", getPackageName());
		
		View panel_content = findViewById(id_panel_content);
		if(panel_content != null){
			if(panel_content.getVisibility() != View.VISIBLE){
				panel_content.setVisibility(View.VISIBLE);
				if(imageView!=null)
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.panel_opened));
			}else{
				panel_content.setVisibility(View.GONE);
				if(imageView!=null)
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.panel_closed));
			}
		}
	}
	
	public void showGeneralErrorAlert(Throwable throwable) {
		// The upper-cased message is searched for ECONNREFUSED and TIMEOUTEXCEPTION to choose a
		// connection message; anything else shows the raw message.
		String errmsg = StringUtilities.getNString(throwable.getMessage()).toUpperCase();
		
		if(errmsg.indexOf("ECONNREFUSED")!=-1) {
			AlertManager.show(this, getString(R.string.msg_error_occurred), getString(R.string.msg_no_connection));
		} else if(errmsg.indexOf("TIMEOUTEXCEPTION")!=-1) {
			AlertManager.show(this, getString(R.string.msg_error_occurred), getString(R.string.msg_no_connection_timeout));
		} else {
			AlertManager.show(this, getString(R.string.lbl_msg_information), throwable.getMessage());
		}
		
	}
	
	/*
	 * Unbind all drawable
	 * Call before unload activity
	 */
	private void unbindDrawables(View view) {
		// Walks the view tree and detaches each background drawable's callback so drawables stop
		// holding references to views. Any error is ignored.
		try{
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			}
		}catch(Throwable e){
			
		}
	}
    
    @Override
    protected void onDestroy() {
    	try{
	    	logger.v("<<<<< GenericActivity("+this.getClass().getName()+").onDestroy...");
	    	
			// Removes this screen from the application history; the result is only logged.
			boolean b = ApplicationManager.getInstance().getHistory().remove(this);
			
			logger.i("<<<< ProjectActivityManager("+this.getClass().getName()+").onDestroy["+b+"] - history : "+ApplicationManager.getInstance().getHistory().toString());
	    	
	    	super.onDestroy();
	    	
	    	// Views are not unbound when the screen is hosted inside a GenericTabActivity.
	    	if(getParent()==null || !(getParent() instanceof GenericTabActivity)) {
				logger.v("<<<<< GenericActivity("+this.getClass().getName()+").onDestroy - View");
				unbindDrawables(ActivityUtilities.getContentView(this));
			}
			
			// Asks for finalization and garbage collection after the views are released; errors
			// here are ignored.
			System.runFinalization();
			System.gc(); 
    	}catch(Throwable e){
    		
    	}
    }
    
    @Override
    public void onLowMemory() {
    	try{
	    	logger.v("<<<<< GenericActivity("+this.getClass().getName()+").onLowMemory...");
	    	
	    	super.onLowMemory();
	    	
	    	// Unbinds all drawables, even though the screen stays alive.
	    	unbindDrawables(ActivityUtilities.getContentView(this));
  		
   		 	System.runFinalization();
   		 	System.gc();
    	}catch(Throwable e){
    		
    	}
    }
	
	public void openURL(View v) {
		String url = null;
		if(v instanceof TextView) {
			url = ((TextView)v).getText().toString();
		} else {
			// For a view that is not a TextView, the tag must be a String, or the cast throws.
			url = (String)v.getTag();
		}
		
		openURL(url);
	}
	
	public void openURL(String url) {
		logger.v("<<<< openURL("+url+")...");
		// An empty string or "-" marks a field with no link, so nothing is opened.
		if(StringUtilities.getNString(url).equals("") || url.equals("-")) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
	
	public void phoneCall(View v) {

		String tel = ((TextView)v).getText().toString();
		
		if(tel.equals("-")) {
			return;
		}
		
		try {
			// ACTION_DIAL only fills in the dialer and does not place the call.
			startActivity(new Intent(Intent.ACTION_DIAL,
			Uri.parse("tel:"+tel)));

		}catch (android.content.ActivityNotFoundException e) {
				Toast.makeText(this, "There are no phone card installed.",
				Toast.LENGTH_SHORT).show();
		}
	}
	
	public void sendEmail(View v) {
		String email = ((TextView)v).getText().toString();
		
		if(email.equals("-")) {
			return;
		}
		
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL , new String[]{email});
		try {
			startActivity(Intent.createChooser(i, "E-mail..."));
		}catch(android.content.ActivityNotFoundException e) {
			Toast.makeText(this, "There are no email client installed.",
			Toast.LENGTH_SHORT).show();
		}
	}
	
	public void updateAfterChangeLocale() {
		logger.v("<<<< updateAfterChangeLocale...");
		if(activityManager!=null) {
			activityManager.updateAfterChangeLocale();
		}
	}
	
	public void showAboutDialog(View v) {
		getActivityManager().showAboutDialog(this);
	}
	
	/**
	 * Forwards to the standard two-argument startActivityForResult.
	 */
	public void startActivityForResult (Intent intent, int requestCode, GenericActivity activity) {
		startActivityForResult(intent, requestCode);
	}
	
	/*
	 * Starts the given activity class from the UI thread
	 */
	protected class DispatchActivityAsyncTask extends AsyncTask<Void, Void, Void> {
	    private Class activityClass = null;
	    
	    public DispatchActivityAsyncTask(Class activityClass) {
	        this.activityClass = activityClass;
	    }
	    
	    /**
	     * Runs on a worker thread but posts the actual start back to the UI thread through
	     * runOnUiThread. The request code is 0, and the result returns to this screen's
	     * onActivityResult.
	     */
	    @Override
	    protected Void doInBackground(final Void... params) {
	    	logger.w("<<<< DispatchActivityAsyncTask("+activityClass+")...");
	    	runOnUiThread(new Runnable() {
				public void run() {
					Intent myIntent = new Intent(getActivityContext(), activityClass);
					startActivityForResult(myIntent, 0);
				}
			});
	        return null;
	    }
	    
	}
	
	@Override
	public String toString() {
		// This name is what every log line in the class prints for this.
		return getClass().getName();
	}
	
	public IGenericActivityManager getActivityManager() {
		return activityManager;
	}

	public boolean hasActionBar() {
		return hasActionBar;
	}

	public void setActionBar(boolean b) {
		hasActionBar = b;
	}
	
	/**
	 * Builds the text as dd/MM/yyyy with zero padding. For example, month index 0 and day 5 give
	 * 05/01/ followed by the year. It then calls valueChanged so subclasses can react.
	 */
	private android.app.DatePickerDialog.OnDateSetListener dateSetListener =
	    new DatePickerDialog.OnDateSetListener() {

	        public void onDateSet(DatePicker view, int year, 
	                  int monthOfYear, int dayOfMonth) {
	            int    iYear  = year;
	            int    iMonth = monthOfYear+1;
	            String sMonth = Integer.toString(iMonth);
	            
	            if(sMonth.length()<2) {
					sMonth = "0"+sMonth;
				}
				
				String sDay = ""+dayOfMonth;
				
				if(sDay.length()<2) {
					sDay = "0"+sDay;
				}
				
				if(dateField!=null) {
					String oldValue = dateField.getText().toString();
					String newValue = sDay+"/"+sMonth+"/"+iYear;
					dateField.setText(newValue);
					valueChanged(dateField, oldValue, newValue);
				}
	        }
	    };

	public boolean isOpenPopupInProgress() {
		return isOpenPopupInProgress;
	}

	public void setOpenPopupInProgress(boolean openPopupInProgress) {
		isOpenPopupInProgress = openPopupInProgress;
	}

	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	public void setProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

	public String getProgressDialogTitle() {
		return progressDialogTitle;
	}

	public void setProgressDialogTitle(String progressDialogTitle) {
		this.progressDialogTitle = progressDialogTitle;
	}

	public String getProgressDialogMessage() {
		return progressDialogMessage;
	}

	public void setProgressDialogMessage(String progressDialogMessage) {
		this.progressDialogMessage = progressDialogMessage;
	}

	public String getGenericCallingActivityClass() {
		return genericCallingActivityClass;
	}

	public void setGenericCallingActivityClass(
			String genericCallingActivityClass) {
		this.genericCallingActivityClass = genericCallingActivityClass;
	}
	
}
