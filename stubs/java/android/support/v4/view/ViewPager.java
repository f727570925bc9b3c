// Stand-in for the support library's android.support.v4.view.ViewPager (Central's support-v4 r7
// lacks addOnPageChangeListener): shows the adapter's current page at full size; no swiping.
package android.support.v4.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	PagerAdapter adapter;

	int currentItem;

	Object currentPage;

	final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null && currentPage != null)
			this.adapter.destroyItem(this, currentItem, currentPage);
		this.adapter = adapter;
		currentItem = 0;
		currentPage = null;
		if (adapter != null && adapter.getCount() > 0) {
			currentPage = adapter.instantiateItem(this, 0);
			adapter.setPrimaryItem(this, 0, currentPage);
		}
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() == 0)
			return;
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == currentItem)
			return;
		// Only the selected page exists here and the previous one is destroyed; the library's
		// ViewPager also keeps neighbouring pages alive.
		Object page = adapter.instantiateItem(this, item);
		if (currentPage != null)
			adapter.destroyItem(this, currentItem, currentPage);
		currentItem = item;
		currentPage = page;
		adapter.setPrimaryItem(this, item, page);
		// Only onPageSelected is fired; unlike the library, onPageScrolled and
		// onPageScrollStateChanged are never called.
		for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners))
			listener.onPageSelected(item);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, 0, r - l, b - t);
	}
}
