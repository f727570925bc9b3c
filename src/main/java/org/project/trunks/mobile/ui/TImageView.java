package org.project.trunks.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import org.project.trunks.mobile.logger.TLogger;

public class TImageView extends ImageView {

	/** Logger. */
	static TLogger logger = new TLogger(TImageView.class);

	/**
	 * Dims the view to half opacity while pressed and restores it on release; only clickable views
	 * react.
	 */
	View.OnTouchListener listener_onTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (v.isClickable()) {

				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
					alpha.setDuration(0); // Make animation instant
					alpha.setFillAfter(true); // Tell it to persist after the animation ends
					v.startAnimation(alpha);
				}
				break;

				case MotionEvent.ACTION_UP:
					// Set the button's appearance back to normal
				{
					AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
					alpha.setDuration(0); // Make animation instant
					alpha.setFillAfter(true); // Tell it to persist after the animation ends
					v.startAnimation(alpha);
				}

					break;
				}
			}

			// Returning false leaves the event unconsumed, so click handling still works.
			return false;
		}

	};

	/**
	 * @param context
	 */
	public TImageView(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public TImageView(Context context, AttributeSet attrs) {
		// Goes through the three-argument constructor so the touch listener is attached; the
		// one-argument constructor does not attach it.
		this(context, attrs, 0);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public TImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.setOnTouchListener(this.listener_onTouch);
	}

}
