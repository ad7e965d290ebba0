/*
 * Wraps the caller's adapter so that every row is a Row holding the adapter's view, with the
 * buttons the creator added laid out past its right edge. Opening a row means scrolling it
 * horizontally by up to the buttons' total width. track sees each touch from both
 * onInterceptTouchEvent and onTouchEvent: a DOWN picks the row and closes any other open one, a
 * mostly horizontal MOVE past the touch slop takes the gesture from the list, and UP or CANCEL
 * settles the row fully open or fully closed. touched and open carry the state between these
 * steps.
 */
package net.eltatra.doctor.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left under the finger to show the buttons the creator made for them.
 * A row let go more than half open stays open until another row is touched; a tapped button is
 * reported with the row's position and the button's index, and closes the row.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private final int slop;
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	private OnSwipeListener swipeListener;
	private float downX;
	private float downY;
	/**
	 * The row's scroll at DOWN, so an open row can be dragged shut from where it is.
	 */
	private int downScroll;
	private Row touched;
	private Row open;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setOnSwipeListener(OnSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		if (adapter == null) {
			super.setAdapter(null);
			return;
		}
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			// Forwarding observers lets notifyDataSetChanged on the caller's adapter refresh this
			// list.
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled whole, and the old content goes back to the caller's adapter
				// as its convertView.
				Row row = convertView instanceof Row ? (Row) convertView : new Row();
				row.bind(position, adapter.getView(position, row.content, row));
				return row;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || super.onTouchEvent(ev);
	}

	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// pointToPosition gives -1 when no row is under the finger, so getChildAt gets a
			// negative index and returns null, and no row counts as touched.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touched = child instanceof Row ? (Row) child : null;
			// Touching anywhere but the open row, including outside every row, closes it.
			if (open != null && open != touched) {
				open.scrollTo(0, 0);
				open = null;
			}
			downScroll = touched == null ? 0 : touched.getScrollX();
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, the direction that opens the menu.
			float dx = downX - ev.getX();
			if (!swiping && touched != null && touched.menuWidth > 0 && Math.abs(dx) > slop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// A copy turned into a CANCEL makes the list's own handling drop the press, scroll
				// or click it had started.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (swipeListener != null) {
					swipeListener.onSwipeStart(touched.position);
				}
			}
			if (swiping) {
				// Clamped to 0..menuWidth: with a 200 px menu, an open row (scroll 200) dragged 50
				// px right sits at 150.
				touched.scrollTo((int) Math.max(0, Math.min(touched.menuWidth, downScroll + dx)), 0);
			}
			// While swiping, returning true makes the intercept take the gesture from the row's
			// children and keeps the list from handling it.
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				// A row past half stays open: with a 200 px menu, a scroll of 120 snaps to 200 and
				// 90 snaps shut.
				open = touched.getScrollX() > touched.menuWidth / 2 ? touched : null;
				touched.scrollTo(open == touched ? touched.menuWidth : 0, 0);
				if (swipeListener != null) {
					swipeListener.onSwipeEnd(touched.position);
				}
				// Consuming the release keeps it from becoming a click on the row.
				return true;
			}
		}
		return false;
	}

	/** A row: the adapter's view across the full width, the menu buttons beyond its right edge. */
	private class Row extends ViewGroup {

		/**
		 * Each Row asks the creator for its own menu, so its buttons and their views belong to
		 * that row alone.
		 */
		final SwipeMenu menu = new SwipeMenu();
		View content;
		int menuWidth;
		/**
		 * Set on every bind, so the click listeners made once in the constructor report the row's
		 * current position.
		 */
		int position;

		Row() {
			super(SwipeMenuListView.this.getContext());
			if (creator != null) {
				creator.create(menu);
			}
			for (int i = 0; i < menu.items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.items.get(i);
				item.view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuListener != null) {
							menuListener.onMenuItemClick(position, menu, index);
						}
						scrollTo(0, 0);
					}
				});
				addView(item.view);
				menuWidth += item.width;
			}
		}

		void bind(int position, View view) {
			this.position = position;
			if (view != content) {
				removeView(content);
				content = view;
				// Index 0 keeps the content first, so layout puts it at x 0 and the buttons after
				// it.
				addView(view, 0);
			}
			// A recycled row never shows open at its new position.
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Content takes the full width and its own height, and each button takes its set width
			// at that height; the row measures as wide as the list, so the menu lies beyond its
			// right edge.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = content.getMeasuredHeight();
			for (SwipeMenuItem item : menu.items) {
				item.view.measure(MeasureSpec.makeMeasureSpec(item.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int x = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
				x += child.getMeasuredWidth();
			}
		}
	}
}
