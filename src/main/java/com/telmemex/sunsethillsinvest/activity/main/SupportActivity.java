/*
 * Copies the app's database file into a configured log folder on a background thread and reports
 * progress through one status icon. onCreate hides the icon and starts the worker. The worker
 * calls copyDb, waits two seconds and then asks the handler to show a toast and close the screen.
 * Every view change travels as a Message to mHandler, so the worker thread never touches a view
 * itself. The what code picks the icon state: -1 for failure, 0 for started, 1 for done and -2 for
 * no folder configured.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.StringUtilities;

/**
 *  <p><b>SupportActivity : </b>Support functionalities display activity.</p>
 *  
 */
public class SupportActivity  extends GenericActivity {

	/** Logger. */
    static TLogger logger = new TLogger(SupportActivity.class);
    
    /** User session. */
    private UserSession userSession = null;
 
    /**
     * Status icon shared by the worker and the handler; it is passed as msg.obj so the handler
     * knows which view to change.
     */
    private ImageView copy_check = null;
    
    /**
     * @see org.project.trunks.mobile.activity.GenericActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.synchronisation_support_activity);
        userSession = UserSession.getInstance();
    	
        copy_check = (ImageView) findViewById (R.id.sync_lbl_copy_check);
        // Stays hidden until copyDb posts its first message, which makes it visible.
        copy_check.setVisibility(View.INVISIBLE);

        // On tablets the icon gets layout weight 0.5 inside its LinearLayout row while keeping its
        // own wrapped size.
        if (userSession.isTablet()) {
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	params.weight =(float) 0.5;
        	copy_check.setLayoutParams(params);
        }
        
        // Only a failure to start the thread lands here; errors during the copy are caught on the
        // worker thread.
        try {
            doSynchronize();
            
		} catch (Exception ex) {
			logger.e("<<<< SupportActivity.onCreate ERROR.... ", ex);

			
        }
    }
    
    @SuppressWarnings("deprecation")
	private void doSynchronize() {
         
    	// The copy and the sleeps run off the UI thread so the screen can draw the icon while they
    	// wait.
    	new Thread(new Runnable() {

            public void run() {
                
                try {
                    copyDb();

                    // Simulate SYNC ...
                    Thread.sleep(2000);
                    // what 10 makes the handler show the success toast and finish. It is queued
                    // after copyDb's own icon messages on the same handler, so the final icon is
                    // set first.
                    Message msg = mHandler.obtainMessage(10, "FINISH");
                    mHandler.sendMessage(msg);
                } catch(Throwable e) {
                    logger.e("<<<< SupportActivity.doSynchronise error... ", e);
                    // The handler expects the image view to flag as failed
                    Message msg = mHandler.obtainMessage(-1, copy_check);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Built during construction on the main thread, so the no-argument constructor binds it to the
     * main looper and handleMessage runs there.
     */
    final Handler mHandler = new Handler() {

        @SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {


        	switch (msg.what) {

            case -1:
                ImageView imgChecking = (ImageView) msg.obj;
                imgChecking.setVisibility(View.VISIBLE);
                imgChecking.setImageResource(R.drawable.check_error);
                break;

            // Shows the icon with whatever image the layout gives it, marking the copy as started.
            case 0:
            	ImageView imgChecked = (ImageView) msg.obj;
            	imgChecked.setVisibility(View.VISIBLE);
                break;
                
            case 1:
            	ImageView img = (ImageView) msg.obj;
            	img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.check);
                break;
                
            // Ignores msg.obj; the toast is shown on this activity before finish closes it.
            case 10:
            	Toast.makeText(SupportActivity.this, SupportActivity.this.getString(R.string.sync_msg_support_ok), Toast.LENGTH_LONG).show();

            	finish();
                break;
                
            case -2:
            	ImageView error_img = (ImageView) msg.obj;
            	error_img.setVisibility(View.VISIBLE);
            	error_img.setImageResource(R.drawable.check_warning);
                break;

            default:
            }
        }
    };

    public void copyDb() throws Exception {
    	logger.d("<<<< SupportActivity.copyDb... ");
    	// The message is queued for the UI thread; the two-second pause that follows leaves the
    	// started icon on screen before the result replaces it.
    	Message msg = mHandler.obtainMessage(0, copy_check);
        mHandler.sendMessage(msg);

        Thread.sleep(2000);

		String logFolder = StringUtilities.getNString(ApplicationProperties.getProperty("LOG_FOLDER"));
		// When LOG_FOLDER comes back empty, no copy is made and the warning icon is shown; the
		// worker still goes on to the normal finish.
		if(logFolder.equals("")) {
			msg = mHandler.obtainMessage(-2, copy_check);
			mHandler.sendMessage(msg);
		} else {
			// DB file ...
			ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
	        // getDir returns a folder inside the app's private data directory; its parent is that
	        // data directory, which holds the databases folder.
	        File directory = contextWrapper.getDir("", Context.MODE_PRIVATE);
	        directory = directory.getParentFile();
	        logger.d("<<<< SupportActivity.copyDb - directory = '" + directory.getAbsolutePath() + "'");

	        String databaseName = "db_immo.db"; 
	        File dbFile = new File(directory.getAbsolutePath() + File.separator + "databases" + File.separator + databaseName);

	        // DB file copy ...
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
	        String uniqueTime = sdf.format(new Date());
	        // Inserts a timestamp before the extension: at 14:05, db_immo.db becomes
	        // db_immo_<yyyyMMdd>_1405.db. Two copies made in the same minute get the same name.
	        String dbFileCopy = logFolder + File.separator + databaseName.replaceAll("\\.db", "_" + uniqueTime + ".db");

	        // Any read or write failure propagates to run, which then shows the error icon.
	        FileUtilities.copyFile(new FileInputStream(dbFile), dbFileCopy);

			msg = mHandler.obtainMessage(1, copy_check);
			mHandler.sendMessage(msg);
		}
    }
}
