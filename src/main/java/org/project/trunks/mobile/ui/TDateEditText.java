package org.project.trunks.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;

import org.project.trunks.mobile.logger.TLogger;

public class TDateEditText extends TEditText {
  
  /**
   * An empty default, not null.
   */
  protected String format = "";
  
  /**
   * @param context
   */
  public TDateEditText(Context context) {
    super(context);
  }

  /**
   * @param context
   * @param attrs
   */
  public TDateEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * @param context
   * @param attrs
   * @param defStyle
   */
  public TDateEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /** Logger. */
  static TLogger logger = new TLogger(TDateEditText.class);

  /**
   * @return the format
   */
  public String getFormat() {
    return format;
  }

  /**
   * @param format the format to set
   */
  public void setFormat(String format) {
    this.format = format;
  }
  
}
