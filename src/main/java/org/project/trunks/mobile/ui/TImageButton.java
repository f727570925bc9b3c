package org.project.trunks.mobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import org.project.trunks.mobile.R;

/**
 * An ImageButton whose "hiddenable" attribute tells list adapters to remove it (GONE) rather than
 * hide it (INVISIBLE) when its row value is empty.
 */
public class TImageButton extends ImageButton {

	protected boolean hiddenable = false;

	public TImageButton(Context context) {
		// Built from code, the button is never hiddenable.
		super(context);
	}

	public TImageButton(Context context, AttributeSet attrs) {
		// Passing imageButtonStyle keeps the platform look and still reads hiddenable.
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public TImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TImageButton);
		hiddenable = a.getBoolean(R.styleable.TImageButton_hiddenable, false);
		a.recycle();
	}

	public boolean isHiddenable() {
		return hiddenable;
	}
}
