/*
 * Runs a four-step synchronisation with the server on a background thread and shows each step's
 * outcome as an icon: connection check, upload of local data, update check and download of fresh
 * data. Each step posts -1 to reveal its icon, then 0, -2 or -3 for success, error or warning. All
 * of these go through mHandler, so views change only on the main thread. GLOBAL_RC_SYNC records
 * whether any step fell back to a warning, and the handler reads it to pick the closing toast. The
 * run ends by opening DefaultActivity, by showing a toast and finishing, or by handing a
 * downloaded APK to the installer, depending on the update answer and on which activity launched
 * this one.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.activity.SplashScreenActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.manager.DataManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.io.File;

import org.ksoap2.SoapFault;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.util.MobileUtilities;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;

/**
 *  <p><b>SyncActivity : </b>Synchro functionalities display activity.</p>
 *  
 */
public class SyncActivity extends GenericActivity {

	/** Logger. */
    static TLogger logger = new TLogger(SyncActivity.class);
    
    /** User session. */
    private UserSession userSession = null;
 
    /**
     * One icon per step; each is passed as msg.obj so the shared handler knows which view to
     * change.
     */
    private ImageView conn_check;
    private ImageView send_check;
    private ImageView update_check;
    
    private ImageView receive_check = null;
    
    /**
     * Opened in onCreate and closed by getData's finally block once the download step ends.
     */
    ProjectDBManager dbm;
    
    /**
     * Starts at OK and only ever changes to W. That happens when sending fails or when sendData or
     * getData report W. Case 2 of the handler reads it on the main thread.
     */
    String GLOBAL_RC_SYNC = "OK";
    
    
    /**
     * @see org.project.trunks.mobile.activity.GenericActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The try also covers setContentView and the view lookups, so an exception there is only
    	// logged and no sync runs.
    	try {
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.synchronisation_activity);
        userSession = UserSession.getInstance();
        
    	dbm = new ProjectDBManager(this);
    	
        conn_check = (ImageView) findViewById (R.id.sync_lbl_conn_check);
        conn_check.setVisibility(View.INVISIBLE);
        
        send_check = (ImageView) findViewById (R.id.sync_lbl_send_check);
        send_check.setVisibility(View.INVISIBLE);
        
        update_check = (ImageView) findViewById (R.id.sync_lbl_update_check);
        update_check.setVisibility(View.INVISIBLE);

        receive_check = (ImageView) findViewById (R.id.sync_lbl_receive_check);
        receive_check.setVisibility(View.INVISIBLE);

        // On tablets all four icons share one params object with weight 0.5 inside their
        // LinearLayout rows.
        if (userSession.isTablet()) {
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	params.weight =(float) 0.5;
        	
        	conn_check.setLayoutParams(params);
        	update_check.setLayoutParams(params);
        	send_check.setLayoutParams(params);
        	receive_check.setLayoutParams(params);
        }
        
            doSynchronize();
            
		} catch (Exception ex) {
			logger.e("<<<< SyncActivity.onCreate ERROR.... ", ex);
        }
    }
    
    @SuppressWarnings("deprecation")
	private void doSynchronize() {
         
        new Thread(new Runnable() {

            public void run() {
            	Message msg;
                try {

                	// Throws on failure, which skips every later step and lands in the catch
                	// below.
                	checkConnection();
              
                	String rcS = sendData();
                	// A failed upload does not stop the run. sendData turns exceptions into KO,
                	// and the run goes on with GLOBAL_RC_SYNC set to W.
                	boolean sendOk = rcS.equals("OK") || rcS.equals("W");
                	if(!sendOk) {
                		// Local data not sent : app continues with a warning ...
                		GLOBAL_RC_SYNC = "W";
                	}
					// Returns COMING_SOON, NO_UPDATE or UPDATE. For UPDATE, checkUpdate has
					// already started the installer and posted 2, so this thread does nothing
					// more.
					String rcCheckUpdate = checkUpdate();
					
					if(rcCheckUpdate.equals("COMING_SOON")) {
						msg = mHandler.obtainMessage(-6, "Coming soon...");
						mHandler.sendMessage(msg);
					} else if(rcCheckUpdate.equals("NO_UPDATE")) {
						String rcG = getData();
						
						Bundle bundle = getIntent().getExtras();
				    	
						// Stays empty when no extras were passed, which selects the
						// toast-and-finish path below.
						String className = "";
						if (bundle != null) {
							className = StringUtilities.getNString(bundle.getString("ClassName"));
						}
						
						// The last sync date moves only when getData returned OK and sending
						// returned OK or W; a W from getData leaves it unchanged.
						if(rcG.equals("OK") && sendOk) {
							// Update last sync date = now ...
							DataManager.getInstance().setLastSyncDate(SyncActivity.this);
						}
						
						// When launched from one of these four screens, the user is sent on to
						// DefaultActivity; from anywhere else, this screen just closes with a
						// toast.
						if(className.equals(LoginActivity.class.getName())
								|| className.equals(MenuActivity.class.getName())
								|| className.equals(RegistrationActivity.class.getName())
								|| className.equals(SplashScreenActivity.class.getName())) {
							msg = mHandler.obtainMessage(1, "FINISH");
							mHandler.sendMessage(msg);
						} else {
							// Display warning message, in case of non blocking error ...
							msg = mHandler.obtainMessage(2, "FINISH");
							mHandler.sendMessage(msg);
						}
                    }
					
                } catch(Throwable e) {
                    logger.e("<<<< SyncActivity.doSynchronise error... ", e);
                    	// A SoapFault supplies its faultstring and any other error its getMessage.
                    	// The handler's -5 case opens DefaultActivity and closes this screen
                    	// without reading that text.
                    	if(e instanceof SoapFault){
                    		msg = mHandler.obtainMessage(-5, "A general error occured : " + ((SoapFault) e).faultstring);
                    	} else {
                    		msg = mHandler.obtainMessage(-5, "A general error occured : " + e.getMessage());
                    	}
                    
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /** Callback used by the handler ...*/
    final Handler mHandler = new Handler() {

        @SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {

        	// Codes -1, 0, -2 and -3 change a step icon (reveal, check, error, warning), while 1,
        	// 2, -5 and -6 end the activity.
        	switch (msg.what) {

            case -1:
                ImageView imgChecking = (ImageView) msg.obj;
                imgChecking.setVisibility(View.VISIBLE);
                break;

            case 0:
            	// All is fine ...
            	ImageView imgChecked = (ImageView) msg.obj;
            	imgChecked.setVisibility(View.VISIBLE);
            	imgChecked.setImageResource(R.drawable.check);
                break;
                
            case 1:
            	// Opens DefaultActivity and then finishes, so this sync screen leaves the back
            	// stack.
            	Intent myIntent = new Intent(SyncActivity.this, DefaultActivity.class);
    			SyncActivity.this.startActivityForResult(myIntent, 0);
    			
        		finish();
                break;
                
            // Also reached from checkUpdate after the installer starts. The toast reflects
            // GLOBAL_RC_SYNC as it stands when the message is handled.
            case 2:
            	// Warning during refresh ...
            	if(GLOBAL_RC_SYNC.equals("W")) {
	            	// Error during refresh but app continue ...
            		Toast.makeText(SyncActivity.this, SyncActivity.this.getString(R.string.sync_msg_w), Toast.LENGTH_SHORT).show();
            	} else {
            		// Refresh Ok ...
            		Toast.makeText(SyncActivity.this, SyncActivity.this.getString(R.string.sync_msg_ok), Toast.LENGTH_SHORT).show();
            	}
            	
            	finish();
                break;
                                
            case -2:
            	// NOT everything is fine ... Blocking error ...
            	ImageView error_img = (ImageView) msg.obj;
            	error_img.setVisibility(View.VISIBLE);
            	error_img.setImageResource(R.drawable.check_error);
                break;
                
            case -3:
            	// Warning during refresh but app continue ...
            	ImageView warning_img = (ImageView) msg.obj;
            	warning_img.setVisibility(View.VISIBLE);
            	warning_img.setImageResource(R.drawable.check_warning);
            	
            	// Only getData attaches a WARNING_MESSAGE bundle. sendData's -3 carries none, so
            	// in that case only the icon changes.
            	if(msg.getData() != null) {
	            	String sErrorMessage = StringUtilities.getNString(msg.getData().getString("WARNING_MESSAGE"));
	            	if(!sErrorMessage.equals("")) {
	            		Toast.makeText(SyncActivity.this, msg.getData().getString("WARNING_MESSAGE"), Toast.LENGTH_LONG).show();
	            	}
            	}
                break;
                
            case -5: {
                Intent errorIntent = new Intent(SyncActivity.this, DefaultActivity.class);
    			SyncActivity.this.startActivityForResult(errorIntent, 0);
    			
    			// Error during refresh ...
        		finish();
                break;
            }
                
            case -6:
                // msg.obj carries the text that doSynchronize posts for COMING_SOON.
                new ToastManager().showSuccessToast(SyncActivity.this, (String) msg.obj);
                
        		finish();
                break;

            default:
                // Here : status not correct
                // ==> Do not update the message ...
            }
        }
    };

    public String checkUpdate() throws Throwable {
    	logger.d("<<<<< SyncActivity.checkUpdate... - call WS...");
    	Message msg = mHandler.obtainMessage(-1, update_check);
        mHandler.sendMessage(msg);

        String sResponse = DataManager.getInstance().checkUpdate();

        logger.d("<<<<< SyncActivity.checkUpdate... response : '" + sResponse + "'");
        // Any answer other than the two known ones is taken as the new version identifier and used
        // in the download path.
        if (!sResponse.equals("NO_UPDATE") && !sResponse.equals("COMING_SOON")) {
	        logger.d("<<<<< SyncActivity.checkUpdate... new version = '" + sResponse + "'");

	        try {
		        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
		        
		        File directory = new File(ApplicationProperties.getProperty("APK_FOLDER"));
		        // mkdir creates only the last folder level; an existing folder is left as it is.
		        directory.mkdir();
		        
		        String apkName = ApplicationProperties.getProperty("APK_FILE_NAME");
		        logger.d("<<<< SyncActivity.checkUpdate - apkName = " + apkName);

		        // For an answer R, the URL is the web app base followed by update/R/ and the APK
		        // file name.
		        String sURL = SoapWS.getWEB_APP_URL() + "update" + "/" + sResponse + "/" + apkName;
		        File fOutputFile = new File(directory, apkName);
		              
		        MobileUtilities.getApk(sURL, fOutputFile);
	
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    // This MIME type makes the system offer its package installer for the downloaded
			    // file.
			    intent.setDataAndType(Uri.fromFile(fOutputFile), "application/vnd.android.package-archive");

			    startActivity(intent);
	
		        // Stop the activity ...
				msg = mHandler.obtainMessage(2, "Stop sync");
	            mHandler.sendMessage(msg);
	
	            // Returned so that doSynchronize takes neither the COMING_SOON nor the NO_UPDATE
	            // branch.
	            sResponse = "UPDATE";
	        
	        } catch(Throwable e) {
	            // Handle the communication error ...
	            logger.e("<<<< SyncActivity.checkUpdate - ERROR", e);
	            msg = mHandler.obtainMessage(-2, update_check);
	            mHandler.sendMessage(msg);
			
	            // Rethrown so that doSynchronize reports it through -5 after the error icon is
	            // shown.
	            throw e;		
	        }
        } else {
        	// Display Ok when no update OR coming soon ...
        	msg = mHandler.obtainMessage(0, update_check);
            mHandler.sendMessage(msg);
        }
    	
        return sResponse;
    }  
    
    public void checkConnection() throws Exception {
    	logger.d("<<<< SyncActivity.checkConnection... ");
    	Message msg = mHandler.obtainMessage(-1, conn_check);
        mHandler.sendMessage(msg);
        
        try {
        	// WS Call : check connection ...
        	DataManager.getInstance().checkConnection();
        	
		} catch(Throwable e) {
            // Handle the execution error ...
            msg = mHandler.obtainMessage(-2, conn_check);
            mHandler.sendMessage(msg);
		
            // The cause is replaced by this fixed text, which is what doSynchronize logs.
            throw new Exception("Server communication error.");
        }
        
        msg = mHandler.obtainMessage(0, conn_check);
        mHandler.sendMessage(msg);
    }
    
    public String sendData() throws Exception {
    	logger.d("<<<< SyncActivity.sendData... ");
    	Message msg = mHandler.obtainMessage(-1, send_check);
        mHandler.sendMessage(msg);
        
        String rc;
        // Errors are logged and mapped to KO, so this step never throws and the run continues.
        try {
        	// WS Call : send data ...
        	rc = DataManager.getInstance().sendData(this);
        	
		} catch(Throwable e) {
            // Handle the execution error ...
			logger.e("<<<< SyncActivity.sendData - ERROR", e);
            msg = mHandler.obtainMessage(-2, send_check);
            mHandler.sendMessage(msg);
		
            rc = "KO";
		}
	       
		// OK gives the check. W gives the warning icon and sets GLOBAL_RC_SYNC. Anything else, KO
		// included, gives the error icon.
		if(rc.equals("OK")) {
        	msg = mHandler.obtainMessage(0, send_check);
            mHandler.sendMessage(msg);
        } else if(rc.equals("W")){
        	GLOBAL_RC_SYNC = "W";
        	
        	msg = mHandler.obtainMessage(-3, send_check);
            mHandler.sendMessage(msg);
        } else {
        	msg = mHandler.obtainMessage(-2, send_check);
            mHandler.sendMessage(msg);
        }
        
        return rc;
    }
    
    public String getData() throws Throwable {
    	logger.d("<<<< SyncActivity.getData... ");
    	Message msg = mHandler.obtainMessage(-1, receive_check);
        mHandler.sendMessage(msg);
        
        String rc;
        // Passed to DataManager, which may fill it; its text is used only when the result is W.
        StringBuffer sbErrorMessage = new StringBuffer("");
        try {
        	// WS Call : get data ...
        	rc = DataManager.getInstance().getData(this, UserSession.getInstance(), sbErrorMessage);
        	
        	if(rc.equals("W")) {
        		GLOBAL_RC_SYNC = "W";
        		
            	msg = mHandler.obtainMessage(-3, receive_check);
            	
            	Bundle bundle = new Bundle();
            	bundle.putString("WARNING_MESSAGE", sbErrorMessage.toString());
            	msg.setData(bundle);
            	
                mHandler.sendMessage(msg);
        	} else {
	        	// Any result other than W, not only OK, shows the check icon.
	        	msg = mHandler.obtainMessage(0, receive_check);
	            mHandler.sendMessage(msg);
        	}
        
		} catch(Throwable e) {
            // Handle the execution error ...
			logger.e("<<<< SyncActivity.getData - ERROR", e);
            msg = mHandler.obtainMessage(-2, receive_check);
            mHandler.sendMessage(msg);
		
            throw e;
		} finally {
			// Closes the database manager whether the download succeeded or threw.
			dbm.close();
		}
        
        return rc;
    }  
}
