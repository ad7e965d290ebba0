/*
 * Feeds a ViewPager a looping image carousel built from a list of RedPointLocal items. The
 * constructor builds every page up front: a copy of the last item, then one page per non-null
 * item, then a copy of the first item. Three items A, B, C give five pages: C, A, B, C, A. When
 * the user lands on either copy, the inner listener jumps without animation to the matching real
 * page and broadcasts the dot index, while clicks on real pages broadcast the item index.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.RedPointLocal;
import net.eltatra.doctor.R;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.utils.ImageLoaderUtils;

public class AdapterCycle extends PagerAdapter {
	private ViewPager mViewPager;
	private Context mContext;// 上下文
	private List<RedPointLocal> mList;// 图片资源列表
	private LayoutInflater mInflater;
	/**
	 * Pages in pager order, shared by all callbacks; it stays null when the constructor gets a
	 * null list, which makes the count 0.
	 */
	private LinkedList<View> mViews;// 保存的View

	public AdapterCycle(Context context, ViewPager viewPager,
			List<RedPointLocal> mlist) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mViewPager = viewPager;
		this.mList = mlist;
		// The wrap-around in onPageSelected works only while this listener stays installed on the
		// pager.
		mViewPager.setOnPageChangeListener(new cyclePageChangeListener());
		if (mlist != null) {
			mViews = new LinkedList<View>();
			ImageView iv0 = (ImageView) mInflater.inflate(
					R.layout.item_base_newhome_cycle, null);
			// For a one-item list this copy becomes the only page, since the block below needs two
			// or more items.
			RedPointLocal lastRedPoint = mlist.isEmpty() ? null : mlist.get(mlist.size() - 1);
			if (lastRedPoint != null) {
				try {
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(lastRedPoint
									.getImgRes()), iv0,
							ImageLoaderUtils.getDefaultDisplayOptions());
					mViews.add(iv0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A null item is skipped, which shifts every later page one slot left.
			if (mlist != null && mlist.size() > 1) {
				for (RedPointLocal u : mlist) {
					if (u != null) {
						ImageView iv = (ImageView) mInflater.inflate(
								R.layout.item_base_newhome_cycle, null);
						try {
							ImageLoader.getInstance()
									.displayImage(
											ImageLoaderUtils.getAcceptableUri(u
													.getImgRes()),
											iv,
											ImageLoaderUtils
													.getDefaultDisplayOptions());
							mViews.add(iv);
						} catch (Exception e) {
						e.printStackTrace();
						}
					}
                }
				ImageView iv = (ImageView) mInflater.inflate(
						R.layout.item_base_newhome_cycle, null);
				RedPointLocal firstRedPoint = mlist.get(0);
				if (firstRedPoint != null) {
					try {
						ImageLoader.getInstance()
								.displayImage(
										ImageLoaderUtils.getAcceptableUri(firstRedPoint
												.getImgRes()),
										iv,
										ImageLoaderUtils
												.getDefaultDisplayOptions());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The trailing copy is added even when the first item is null, and then it shows
				// no image.
				mViews.add(iv);
			}
		}
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the stored view; it stays in mViews for instantiateItem to attach again.
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mViews.get(position);
		container.addView(view);
		// The two edge copies get no click listener. A real page at position p reports pos p-1,
		// the index in mList; a single view is the only item and reports pos 0.
		if (mViews.size() == 1 || position > 0 && position < mViews.size() - 1) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Constance.ACTION_HOME_PAGER_CLICK);
					intent.putExtra("pos", mViews.size() == 1 ? 0 : position-1);
					mContext.sendBroadcast(intent);
				}
			});
		}
		return view;
	}

	public class cyclePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (mViews.size() > 1) {
				// With three items, landing on 0 jumps to 3 and landing on 4 jumps to 1; passing
				// false skips the scroll animation.
				if (position < 1) { // 首位之前，跳转到末尾（N）
					position = mList.size();
					mViewPager.setCurrentItem(position, false);
				} else if (position > mList.size()) { // 末位之后，跳转到首位（1）
					position = 1;
					mViewPager.setCurrentItem(position, false);
				}
			}
			// 发出刷新dot的广播
			Intent dotIntent = new Intent(
					Constance.ACTION_REFRESH_HOME_PAGER_DOT);
			// Page p maps to dot p-1, so real pages 1 to N give dots 0 to N-1.
			dotIntent.putExtra("pos", position-1);
			mContext.sendBroadcast(dotIntent);
		}
	}
}
