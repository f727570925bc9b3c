package org.project.trunks.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.utilities.StringUtilities;

/**
 * Manage all generics methods to override the design of all applications. 
 */
public class GenericUIManager {
  
  /**
   * Set the custom font
   * 
   * @param activity
   */
  public static void setTypeface(Activity activity, TextView tv) {
    // Uses the activity's base context to read the assets.
    setTypeface(activity.getBaseContext(), tv);
  }
  
  /**
   * Set the custom font
   * 
   * @param context
   */
  public static void setTypeface(Context context, TextView tv) {
    if (tv != null) {
      try {
        // The font is loaded from assets/fonts/<CUSTOM_FONT>; with no property or a load failure
        // the text view keeps its font.
        String custom_font = ApplicationProperties.getProperty("CUSTOM_FONT");
        if (!StringUtilities.getNString(custom_font).equals("")) {
          String fontPath = "fonts/" + custom_font;
          Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
          tv.setTypeface(tf);
        }
      }
      catch (Throwable e) {
        // Nothing to do
      }
    }
  }
  
  

}
