/*
 * Hosts a stack of embedded activities inside one ActivityGroup, using two parallel stacks: the
 * classes of the started activities and their labels. Each activity's LocalActivityManager id is
 * the toString() of its class. push starts an activity under that id, pushes its class and label,
 * and shows its window. pop destroys the top one, restarts the one below with its stored intent
 * and returns its label, but finishes the whole group when only one remains. Back presses, key
 * presses, activity results and view click handlers are forwarded to the top activity when it is a
 * GenericStackedActivity. destroy also strips the destroyed activity from the manager's private
 * bookkeeping through reflection.
 */
package org.project.trunks.mobile.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.utilities.StringUtilities;

/*
 * Controller for GenericActivities
 */
    public class GenericStackActivity extends ActivityGroup {
 
    	/**
    	 * One logger shared by all instances.
    	 */
    	static TLogger logger = new TLogger(GenericStackActivity.class);

        // stock Activity Intent Class
        protected Stack<Class> stackIntent;
        // stock Activity labels
        protected Stack<String> stackLabel;
        // Current Activity
        protected GenericStackedActivity currentStackedActivity;
        
        /**
         * Only logs; no state is rebuilt on configuration change.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            logger.d("<<<< StackActivity.onConfigurationChanged...");
        }
        	 
        /**
         * Looks up the top activity and stores it in currentStackedActivity, then returns this
         * group as the retained object. A lookup or cast failure is logged and shown in an alert,
         * and this is still returned.
         */
        @Override
        public Object onRetainNonConfigurationInstance() {
            try {
            	Class currentStackedActivityId= this.stackIntent.peek();
                this.currentStackedActivity= (GenericStackedActivity)getLocalActivityManager().getActivity(currentStackedActivityId.toString());
                logger.w("<<<< StackActivity.onRetainNonConfigurationInstance - currentStackedActivity = " + currentStackedActivity);
            } catch (Exception ex) {
                logger.e("<<<< StackActivity.onRetainNonConfigurationInstance - ERROR", ex);
                AlertManager.show(this, "Erreur", ex.getMessage());
            }

            return this;
        }
         
        /**
         * A child that finishes pops the stack instead of finishing the group.
         */
        @Override
        public void finishFromChild(Activity child) {
            this.pop();
        }
     
        /**
         * The group's own back handling never runs; the top activity decides what back does.
         */
        @Override
        public void onBackPressed() {
        	
         	logger.d("<<<< GenericStackActivity.onBackPressed");
         	Activity currentActivity= this.getCurrenActivity();
  			currentActivity.onBackPressed();            	    		
        }
        
        /**
         * Results go to the top activity's customOnActivityResult when it is a
         * GenericStackedActivity; otherwise the default handling runs.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        	logger.d("<<<< StackActivity.onActivityResult... requestCode = " + requestCode);
        	
        	Activity currentActivity= this.getCurrenActivity();
        	logger.d("<<<< StackActivity.onActivityResult... currentActivity = " + currentActivity.getClass());
        	
        	if( currentActivity instanceof GenericStackedActivity ){
        		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
        		
        		gsa.customOnActivityResult(requestCode, resultCode, data);
        	
        	}else
        		super.onActivityResult(requestCode, resultCode, data);
        } 
     
        /**
         * Key events go to the top GenericStackedActivity, whose return value is passed back as
         * the group's result.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean onKeyDown;

        	Activity currentActivity= this.getCurrenActivity();
        	
        	if( currentActivity instanceof GenericStackedActivity ){
        		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
                onKeyDown = gsa.onKeyDown(keyCode, event);

        	}else
                onKeyDown = super.onKeyDown(keyCode, event);
     
            return onKeyDown;
        }

        /**
         * Does nothing unless the top activity is a GenericStackedActivity with an activity
         * manager.
         */
        public void activate() {

     		// delegate to the activity manager of the current activity
        	Activity currentActivity= this.getCurrenActivity();
        	if( currentActivity instanceof GenericStackedActivity ){
        		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
         			if( gsa.getActivityManager() != null ){
         				logger.w("<<<< GenericStackActivity.activate... - call gsa.getActivityManager().activate()");
         				gsa.getActivityManager().activate();
         			}
        	}
        }
        
        ////////////
        // PUBLIC //
        ////////////
        
        public void gestPreferences(View v){
        	
        	// gestPreferences, gestTools, gestShare and gestBack each forward the click to the
        	// same-named method of the top activity, and do nothing for other activity types.
        	Activity currentActivity= this.getCurrenActivity();
        	if( currentActivity instanceof GenericStackedActivity ){
        		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
        		gsa.gestPreferences(v);
        	}        	
        }
        
        public void gestTools(View v){

        	Activity currentActivity= this.getCurrenActivity();        	
        	if( currentActivity instanceof GenericStackedActivity ){
        		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
        		gsa.gestTools(v);
        	}        	
        }
                
        public void gestShare(View v){

        	Activity currentActivity= this.getCurrenActivity();        	
        	if( currentActivity instanceof GenericStackedActivity ){
        		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
        		gsa.gestShare(v);
        	}
        }
                
        public void gestBack(View v){
        	
        	Activity currentActivity= this.getCurrenActivity();
        	if( currentActivity instanceof GenericStackedActivity ){
        		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
        		gsa.gestBack(v);
        	}
        }
        
        /**
         * Reads the top class id without removing it. Stack.peek throws EmptyStackException on an
         * empty stack, so every caller needs at least one pushed activity.
         */
        public Activity getCurrenActivity(){
        	
        	Class classIntent= this.stackIntent.peek();
        	Activity currentActivity= (Activity)this.getLocalActivityManager().getActivity(classIntent.toString());

        	return currentActivity;
        	
        }
        
        public void openCalendar(View view) {

            // Same lookup as getCurrenActivity, done inline.
            Class classIntent= this.stackIntent.peek();
        	Activity currentActivity= (Activity)this.getLocalActivityManager().getActivity(classIntent.toString());
         	if( currentActivity instanceof GenericStackedActivity ){
         		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
         		gsa.openCalendar(view);
         	}
        }             
     
     	public void manageViewOnClick(View view) {
     	
     		Class classIntent= this.stackIntent.peek();
    		Activity currentActivity= (Activity)this.getLocalActivityManager().getActivity(classIntent.toString());
     		         	
     		if( currentActivity instanceof GenericStackedActivity ){
         		GenericStackedActivity gsa= (GenericStackedActivity)currentActivity;
         		gsa.manageViewOnClick(view);
         	}
     	}
         
        /**
         * Pushes an activity class with its label and extras. An earlier entry from the same
         * "__CONTEXT__" but a different "__CONTEXTNR__" is destroyed first, and pushing the class
         * that is already on top does nothing.
         */
        public void push(Context intent_context, Class intent_class, String label_id, Bundle extras) {
        	logger.d("<<<< GenericStackActivity.push(" + label_id + ")... stackIntent.size = " + this.stackIntent.size());
        	logger.v("<<<< GenericStackActivity.push(" + label_id + ")... stackLabel : " + this.stackLabel.toString());
        	
        	if (extras != null) {
        		String cntxtRef = StringUtilities.getNString(extras.getString("__CONTEXT__"));
				String cntxtNrRef = StringUtilities.getNString(extras.getString("__CONTEXTNR__"));
				// Example: the stack holds A with context "x" and number "1". Pushing B with
				// context "x" and number "2" removes A, while number "1" would keep A. Entries
				// without extras, or with another context, are never removed.
				if (!cntxtRef.equals("")) {
					LocalActivityManager manager = getLocalActivityManager();
					Class anIntentClass;
					Intent anIntent;
					Bundle anIntentExtras;
					String cntxt, cntxtNr;
					// Walking from the top down means removing index i only shifts entries already
					// visited, so no entry is skipped.
					int i =  this.stackIntent.size()-1;
					while (i >= 0) {
						anIntentClass = this.stackIntent.get(i);
						anIntent = manager.getActivity(anIntentClass.toString()).getIntent();
						anIntentExtras = anIntent.getExtras();
						if (anIntentExtras != null) {
							cntxt = StringUtilities.getNString(anIntentExtras.getString("__CONTEXT__"));
							cntxtNr = StringUtilities.getNString(anIntentExtras.getString("__CONTEXTNR__"));
							if (cntxt.equals(cntxtRef) && !cntxtNr.equals(cntxtNrRef)) {
								logger.w("<<<< GenericStackActivity.push(" + label_id + ") - delete old intent(" + i + ") for context '" + cntxtRef + "'.");
								Object oIntent = this.stackIntent.remove(i);
								destroy(oIntent.toString());
								// The label is removed at the same index so both stacks stay
								// aligned.
								this.stackLabel.remove(i);
							}
						}
						i--;
					}
				}
        	}
        	
        	// Compares against the top after any context removal; a repeat push of the top class
        	// ignores the new extras.
        	if( this.stackIntent.size() > 0 && this.stackIntent.peek() == intent_class ){

        		logger.w("<<<< StackActivity.push(" + label_id + ") no action, this one has already been pushed just before.");
        		
        	}else{
        		Intent intent= new Intent(intent_context, intent_class);
            
        		if( extras != null )
    				intent.putExtras(extras);

        		Window window = getLocalActivityManager().startActivity(intent_class.toString(),intent);
            	// Classes and labels are pushed only when the manager returned a window, so the
            	// stacks never hold an activity that failed to start.
            	if(window != null) {

            		this.stackIntent.push(intent_class);
            		this.stackLabel.push(label_id);

            		setContentView(window.getDecorView());
            	}        	
         	}
        }
     
        /**
         * Removes the top activity and returns the label of the one now shown. It returns "" when
         * the stack is empty, when only one entry is left (the group is finished and the stacks
         * are left as they are), or on error.
         */
        public String pop() {
        	
        	try {
        	
	        	logger.d("<<<< StackActivity.pop... stackIntent.size = " + this.stackIntent.size());
	        	logger.v("<<<< StackActivity.pop... stackLabel : " + this.stackLabel.toString());
	
	        	if (0 == getStackIntent().size() ) {
	                   return ""; 
	            }
	
	            if( 1 == getStackIntent().size() ) {
	                // On finish les activités
	                finish();
	                return "";
	            } else {
	            	LocalActivityManager manager = getLocalActivityManager();

	            	// The activity is destroyed through destroy, and its label is popped in step
	            	// so indices stay paired.
	            	destroy(this.stackIntent.pop().toString());
	            	this.stackLabel.pop();
	            	
	            	if( this.stackIntent.size() > 0 ){
			            // The activity below is restarted with its own stored intent, so it gets
			            // back the extras it was first pushed with.
			            Intent lastIntent = manager.getActivity(getStackIntent().peek().toString()).getIntent();
			            Window newWindow = manager.startActivity(getStackIntent().peek().toString(),lastIntent);
			     
			            setContentView(newWindow.getDecorView());
	
			            return getStackLabel().peek();
	            	}
	            }
        	}catch(Exception e){
	            logger.e("<<<< StackActivity.pop - ERROR", e);
	            AlertManager.show(this, "Erreur", e.getMessage());
        	}
            return "";
        }
        
        /**
         * Pops while more than itemToKeep entries remain and returns the last label pop gave.
         * Example: with 4 entries and itemToKeep 2, two pops run and the label of the second entry
         * is returned. If the stack is already small enough, "" is returned.
         */
        public String popUntil(int itemToKeep){
        	String s= "";
        	while(this.stackIntent.size()> itemToKeep){
        		s= this.pop();
        	}
        	return s;
        }
     
        /**
         * Leaves only the bottom activity on the stack.
         */
        public String popToFirst(){
        	return this.popUntil(1);
        }     
        
    	/**
    	 * Hack to destroy Activity earlier
    	 * 
    	 * @param id (ActivityID)
    	 * @return false if there is no local activity manager
    	 */
    	public boolean destroy(String id) {
    		
    		// Stays true whenever a manager exists, even if the reflective cleanup below fails.
    		boolean result = true;
    		LocalActivityManager activityManager = getLocalActivityManager();
    		if (activityManager != null) {
    			
    			// The activity is destroyed with finish set to false; its record is then removed
    			// from the manager's private structures.
    			activityManager.destroyActivity(id, false);
    			logger.d("<<<< GenericStackActivity.destroy - " + id);
    			// Remove the destroyed activity manually from the mActivities and mActivityArray structures.
    			try {
    				// The private mActivities map is keyed by activity id, so the entry for this
    				// id is removed directly.
    				Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
    				if (mActivitiesField != null) {
    					mActivitiesField.setAccessible(true);
						@SuppressWarnings("unchecked")
						Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(activityManager);
						if (mActivities != null) {
							mActivities.remove(id);
						}
    					
						Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
	    				if (mActivityArrayField != null) {
	    					mActivityArrayField.setAccessible(true);
	    					@SuppressWarnings("unchecked")
							ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(activityManager);
							if (mActivityArray != null) {
								Field idField;
								String _id;
								// Records in mActivityArray carry a private id field, and the one
								// matching this id is removed. The break is required because
								// removing during a for-each would make the next iteration throw
								// ConcurrentModificationException.
								for (Object record : mActivityArray) {
	    							idField = record.getClass().getDeclaredField("id");
	    							if (idField != null) {
	    								idField.setAccessible(true);
	    								_id = (String) idField.get(record);
	    								if (id.equals(_id)) {
	    									mActivityArray.remove(record);
	    									break;
	    								}
	    							}
	    						}
	    					}
	    				}
    				}
    			} catch (Exception e) {
    				// Reflection errors are only printed to standard error.
    				e.printStackTrace();
    			}
    		} else {
    			// False only when the group has no local activity manager.
    			result = false;
    		}
    		return result;
    	}
        
		public Stack<Class> getStackIntent() {
			return stackIntent;
		}
		/**
		 * This class never assigns stackIntent or stackLabel except through these setters. The two
		 * stacks must stay the same size, because an index pairs each class with its label.
		 */
		public void setStackIntent(Stack<Class> stackIntent) {
			this.stackIntent= stackIntent;
		}

		public Stack<String> getStackLabel() {
			return stackLabel;
		}
		public void setStackLabel(Stack<String> stackLabel) {
			this.stackLabel= stackLabel;
		}
        
		public GenericStackedActivity getCurrentStackedActivity() {
			return currentStackedActivity;
		}

		/**
		 * Also overwritten by onRetainNonConfigurationInstance with the current top activity.
		 */
		public void setCurrentStackedActivity(GenericStackedActivity currentStackedActivity) {
			this.currentStackedActivity = currentStackedActivity;
		}

    }
