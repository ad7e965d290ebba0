/*
 * Collapses, shows or resizes views that hold expandable text. shutView and toggleView flip
 * visibility. Their two-view forms set a second view to 50 dp, or to 220 dp when showing.
 * expandTextView drives one static ExpandHandler, which grows or shrinks a TextView by 10 pixels
 * every 2 ms until it reaches its full or collapsed height. getExpand reports that handler's
 * direction.
 */
package net.eltatra.doctor.util2;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 借用Handler来辅助文字的展开和收起
 * 
 */
public class TextExpander {

	/**
	 * Only one TextView is tracked at a time; passing a different one replaces the handler and its
	 * state.
	 */
	private static ExpandHandler expandHandler;
	
	/**
	 * 关闭TextView，方法一，保持TextView主体高度不变 
	 * @param closedTextResource
	 */
	public static void shutView(View closedTextResource) {
		if (closedTextResource.getVisibility() == View.VISIBLE) {
			closedTextResource.setVisibility(View.GONE);
		}
	}

	/**
	 * 关闭TextView，方法二，改变TextView主体高度
	 * 
	 * @param closedTextResource
	 *            : 可关闭的Layout资源
	 * @param rightSideRes
	 *            : 高度被设为50dp的视图
	 */
	public static void shutView(View closedTextResource, View rightSideRes) {
		// Both branches set rightSideRes to 50 dp; only a visible view is also hidden.
		if (closedTextResource.getVisibility() == View.VISIBLE) {
			ViewGroup.LayoutParams params = rightSideRes.getLayoutParams();
			params.height = ViewUtils.convertDipToPixels(rightSideRes
					.getResources(), 50);
			rightSideRes.setLayoutParams(params);
			closedTextResource.setVisibility(View.GONE);
		} else {
			ViewGroup.LayoutParams params = rightSideRes.getLayoutParams();
			params.height = ViewUtils.convertDipToPixels(rightSideRes
					.getResources(), 50);
			rightSideRes.setLayoutParams(params);
		}
	}

	/**
	 * 切换视图的显示与隐藏
	 * 
	 * @param toggleTextResource
	 *            文章视图控制控件
	 */
	public static void toggleView(View toggleTextResource) {
		if (toggleTextResource.getVisibility() == View.VISIBLE) {
			toggleTextResource.setVisibility(View.GONE);
		} else {
			toggleTextResource.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 控制收起或展开文章
	 * 
	 * @param toggleTextResource
	 *            被控制的视图资源
	 * @param creatorView
	 *            高度随之改变的视图
	 */
	public static void toggleView(View toggleTextResource, View creatorView) {
		if (toggleTextResource.getVisibility() == View.VISIBLE) {
			toggleTextResource.setVisibility(View.GONE);
			// -----------高度为固定的-----------
			ViewGroup.LayoutParams params = creatorView.getLayoutParams();
			params.height = ViewUtils.convertDipToPixels(creatorView
					.getResources(), 50);
			creatorView.setLayoutParams(params);
			creatorView.postInvalidate();
		} else {
			toggleTextResource.setVisibility(View.VISIBLE);
			// -----------高度为固定的-----------
			ViewGroup.LayoutParams params = creatorView.getLayoutParams();
			// 显示220dp
			params.height = ViewUtils.convertDipToPixels(creatorView
					.getResources(), 220);
			creatorView.setLayoutParams(params);
			creatorView.postInvalidate();
		}
	}

	/**
	 * 逐步展开或收起TextView，同一TextView复用同一个Handler
	 * 
	 * @see ExpandHandler
	 * @param expand
	 */
	public static void expandTextView(TextView expand) {
		// A new handler records the view's current measured height as its collapsed height, so the
		// first call must come while the view is laid out and collapsed.
		if(expandHandler == null || (expandHandler != null && expandHandler.expand.get() != expand)) {
			expandHandler = new ExpandHandler(expand);
		}
		expandHandler.sendEmptyMessage(1);
	}

	public static boolean getExpand() {
		// False until expandTextView has been called.
		return expandHandler == null ? false : expandHandler.isExpand;
	}

	private static class ExpandHandler extends Handler {
		private WeakReference<TextView> expand;
		/**
		 * Step size in pixels and delay between steps in milliseconds.
		 */
		private int distance = 10;
		private int timeDelay = 2;
		private int currentHeight;
		private int ExpandHeight;
		private int CollapseHeight;
		/**
		 * 默认是false
		 */
		private boolean isExpand;

		ExpandHandler(TextView expand) {
			this.expand = new WeakReference<TextView>(expand);
			CollapseHeight = expand.getMeasuredHeight();
			expand.getHeight();
			// Full height is the line count times the line height, without padding.
			ExpandHeight = expand.getLineCount()
					* expand.getLineHeight();
		}

		@Override
		public void handleMessage(Message msg) {
			TextView expand = this.expand.get();
			if (expand == null) {
				return;
			}
			currentHeight = expand.getMeasuredHeight();
			// 判断时添加边际值，防止由于误差导致不能收缩和展开
			if (isExpand == false) {
				// With ExpandHeight 200 and a current height of 100, heights 110 through 190 are
				// stepped, then 200 is set exactly and isExpand becomes true. A view already at or
				// above full height gets no change and stays unexpanded.
				if (currentHeight < (ExpandHeight - distance)) {
					expand.setHeight((currentHeight + distance));
					sendEmptyMessageDelayed(1, timeDelay);
				} else if (currentHeight < ExpandHeight) {
					expand.setHeight(ExpandHeight);
					isExpand = isExpand == true ? false : true;
				}
			} else {
				// Shrinks in steps while above CollapseHeight plus 10, then snaps to
				// CollapseHeight and flips back to not expanded.
				if (currentHeight > (CollapseHeight + distance)) {
					expand.setHeight((currentHeight - distance));
					sendEmptyMessageDelayed(1, timeDelay);
				} else {
					expand.setHeight(CollapseHeight);
					isExpand = isExpand == true ? false : true;
				}
			}
		}
	};
}
