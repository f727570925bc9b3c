/*
 * An EditText that adds only setReadonly, which turns off focus, typed input and the cursor, so
 * the text stays shown but cannot be edited.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TEditText extends EditText {

	public TEditText(Context context) {
		super(context);
	}

	public TEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Makes the field non-editable: not focusable, no key listener and no cursor.
	 */
	public void setReadonly() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		setKeyListener(null);
		setCursorVisible(false);
	}
}
