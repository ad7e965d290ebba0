/*
 * Adds two TextViews to the list as a non-selectable header and footer, and hides each by giving
 * it a negative top padding equal to its measured height. dispatchTouchEvent records where a
 * gesture starts. onTouchEvent turns later movement at the top of the list into header padding
 * and, on release, either starts a refresh through the listener or collapses the header. The
 * scroll listener opens the footer once scrolling stops on the last row. The refreshing and
 * loadingMore flags block a second request until hideHeaderView or hideFooterView clears them.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header and a load-more footer. Pulling the top of the list down past
 * the header's height and letting go calls onDownPullRefresh; coming to rest on the last row calls
 * onLoadingMore. Each stays shown until the caller hides it when its data has arrived.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onDownPullRefresh();

		void onLoadingMore();
	}

	private final TextView header;
	private final TextView footer;
	private OnRefreshListener listener;
	private float downY;
	private boolean refreshing;
	private boolean loadingMore;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = label("下拉刷新");
		footer = label("正在加载...");
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		hideHeaderView();
		hideFooterView();
		setOnScrollListener(this);
	}

	private TextView label(String text) {
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER);
		label.setTextSize(16);
		label.setText(text);
		label.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Measuring with zero (unspecified) specs gives the label its natural height now, before
		// any layout, so the hide methods can offset it by that height from the start.
		label.measure(0, 0);
		return label;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	void showRefreshing() {
		refreshing = true;
		header.setText("正在刷新...");
		header.setPadding(0, 0, 0, 0);
	}

	public void hideHeaderView() {
		refreshing = false;
		header.setText("下拉刷新");
		header.setPadding(0, -header.getMeasuredHeight(), 0, 0);
	}

	public void hideFooterView() {
		loadingMore = false;
		footer.setPadding(0, -footer.getMeasuredHeight(), 0, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Taken here because dispatch sees every DOWN, including one that a row consumes
			// before onTouchEvent is reached.
			downY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing && getFirstVisiblePosition() == 0) {
			// Half the finger's travel, less the header height, becomes the header's top padding:
			// with a 60 px header, a 200 px drag gives 100 - 60 = 40 (past the threshold, release
			// text), and an 80 px drag gives -20 (partly shown, idle text).
			int pull = (int) (ev.getY() - downY) / 2 - header.getMeasuredHeight();
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull > -header.getMeasuredHeight()) {
				header.setText(pull > 0 ? "松开刷新" : "下拉刷新");
				header.setPadding(0, pull, 0, 0);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			// Acts only when the header is at least partly shown; a release with it fully hidden
			// goes to the list as usual.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && header.getPaddingTop() > -header.getMeasuredHeight()) {
				if (pull > 0 && listener != null) {
					showRefreshing();
					listener.onDownPullRefresh();
				} else {
					hideHeaderView();
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !loadingMore && listener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			footer.setPadding(0, 0, 0, 0);
			// Scrolls the footer that was just opened into view.
			setSelection(getCount() - 1);
			listener.onLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
