/*
 * Runnable whose run closes the waiting progress dialog the current user session shows for the
 * given activity, logging the call first.
 */
package org.project.trunks.mobile.ui;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;

public class ListViewPostAction implements Runnable {
  
  /** Logger. */
  static TLogger logger = new TLogger(ListViewPostAction.class);
  
  protected GenericActivity activity = null;
  
  public ListViewPostAction(GenericActivity activity) {
    this.activity = activity;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    logger.w("<<<< ListViewPostAction.PostAction.run...");
    
    // The session is fetched when run executes, not when the action is built.
    MobileUserSessionManager.getUserSession().killProgressDialogWaiting(this.activity);
    
  }

}
