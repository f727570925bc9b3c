/*
 * Base activity whose connect handler records this activity's class in UserSession as the caller,
 * then starts LoginActivity for a result with request code 10.
 */
package com.telmemex.sunsethillsinvest.activity.parent;

import android.content.Intent;
import android.view.View;

import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.user.UserSession;

import org.project.trunks.mobile.activity.GenericActivity;

public class ProjectActivity extends GenericActivity {
    public void connect(View v) {
        UserSession.getInstance().setCallerActivityClass(this.getClass());
        Intent myIntent = new Intent(getActivityContext(), LoginActivity.class);
        startActivityForResult(myIntent, 10);
    } // end of connect(View v);

}
