/*
 * A RelativeLayout with only the two constructors that XML layout inflation uses, adding no
 * behaviour.
 */
package org.project.trunks.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ActionBar extends RelativeLayout {

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
