/*
 * Wraps a RefreshListView that fills the layout and passes its refresh callbacks on to
 * OnPullDownListener. When loading ends, callers call notifyDidRefresh, notifyDidMore or
 * notifyDidLoad to hide the header, the footer or both.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Holder of a pull-to-refresh list: pulling down calls onRefresh, reaching the end calls onMore,
 * and the notify methods end the matching indicator once the data is in.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private final RefreshListView listView;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new RefreshListView(context);
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * The listener is called directly from the wrapper, so it must not be null. Setting a new one
	 * replaces the list's callback.
	 */
	public void setOnPullDownListener(final OnPullDownListener listener) {
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onDownPullRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadingMore() {
				listener.onMore();
			}
		});
	}

	/**
	 * true shows the refreshing header, as when a load starts without a pull; false hides it, the
	 * same as notifyDidRefresh.
	 */
	public void setmIsRefreshing(boolean refreshing) {
		if (refreshing) {
			listView.showRefreshing();
		} else {
			listView.hideHeaderView();
		}
	}

	public void notifyDidLoad() {
		listView.hideHeaderView();
		listView.hideFooterView();
	}

	public void notifyDidRefresh() {
		listView.hideHeaderView();
	}

	public void notifyDidMore() {
		listView.hideFooterView();
	}
}
