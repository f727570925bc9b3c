package org.project.trunks.mobile.ui;

import android.widget.AbsListView;

/**
 * Scroll listener that hands every scroll to loadMore. It declares no fields, so that the
 * anonymous subclasses keep seeing the fields of their enclosing activity.
 */
public abstract class LazyLoader implements AbsListView.OnScrollListener {

	public LazyLoader() {
	}

	/**
	 * The scroll state is ignored. Only onScroll triggers loading.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScroll runs often, including when the list is first laid out, so loadMore must decide
		// itself whether to load.
		loadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	public abstract void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
