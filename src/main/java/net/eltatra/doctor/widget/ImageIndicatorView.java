/*
 * Keeps the pages in one list that the pager's adapter reads, and adds a matching dot for each
 * page. The dot at the selected index is fully opaque and the rest are faded to 0.4. The adapter
 * returns each page's own view as its key, so isViewFromObject is a plain identity check. Pages
 * can only be added, one at a time through addViewItem.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of images swiped sideways, with a row of dots at the bottom marking the page shown.
 */
public class ImageIndicatorView extends RelativeLayout {

	private final List<View> pages = new ArrayList<View>();
	private final ViewPager pager;
	private final LinearLayout dots;

	public ImageIndicatorView(Context context) {
		this(context, null);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself goes into the container, so the same view can't serve as
				// two pages or sit in another parent at the same time.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mark(position);
			}
		});
		addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(dots, lp);
	}

	public void addViewItem(View view) {
		pages.add(view);
		pager.getAdapter().notifyDataSetChanged();
		TextView dot = new TextView(getContext());
		dot.setText("●");
		dot.setTextColor(Color.WHITE);
		dot.setPadding(4, 0, 4, 0);
		dots.addView(dot);
		// Marks the dots again after each add, so the new dot starts faded, or fully opaque when
		// it is the first page at index 0.
		mark(pager.getCurrentItem());
	}

	private void mark(int selected) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setAlpha(i == selected ? 1f : 0.4f);
		}
	}
}
