/*
 * Measuring computes every visible child's position and stores it in the child's LayoutParams (x,
 * y), and onLayout only adds the padding and places each child there, so onLayout depends on
 * onMeasure having run first. GONE children are skipped in both passes and take no space. The gaps
 * come from the layout's attributes, and a child may override its own horizontal gap.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.project.trunks.mobile.R;

/**
 * Lays its children out left to right and wraps to a new row when the width is full, or after a
 * child whose layout_breakLine is set.
 */
public class FlowLayout extends ViewGroup {

	protected int horizontalSpacing = 0;

	protected int verticalSpacing = 0;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Content width inside the padding; it only limits a row when the width mode gives a real
		// bound.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With UNSPECIFIED the spec size carries no limit, so rows never wrap on width, only on
		// breakLine.
		boolean wrap = widthMode != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, rowHeight = 0, width = 0;
		boolean breakLine = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth();
			// x > 0 keeps at least one child per row, so a child wider than maxWidth sits alone on
			// its row. Example: maxWidth 100, two children 60 wide with spacing 10: the second
			// would start at x = 70, 70 + 60 = 130 > 100, so it moves down by rowHeight +
			// verticalSpacing.
			if (x > 0 && (breakLine || (wrap && x + cw > maxWidth))) {
				y += rowHeight + verticalSpacing;
				x = 0;
				rowHeight = 0;
			}
			lp.x = x;
			lp.y = y;
			// Right edge of the widest row, not counting the gap added after its last child.
			width = Math.max(width, x + cw);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// A negative per-child value falls back to the layout's spacing, so an explicit 0
			// removes the gap for that child.
			x += cw + (lp.horizontalSpacing >= 0 ? lp.horizontalSpacing : horizontalSpacing);
			// The flag applies to the next child: it is read before that child is placed.
			breakLine = lp.breakLine;
		}
		// resolveSize lets an EXACTLY or AT_MOST spec override or cap the computed size.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = getPaddingLeft() + lp.x, top = getPaddingTop() + lp.y;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Other parameter types are rebuilt through generateLayoutParams(ViewGroup.LayoutParams),
		// which keeps only width and height.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		int x;

		int y;

		public boolean breakLine = false;

		/** -1 means the layout's horizontalSpacing. */
		public int horizontalSpacing = -1;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
			breakLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_breakLine, false);
			// -1 is the marker meaning the layout's horizontalSpacing.
			horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
