/*
 * Measures each visible child to exactly one cell, then places the children in row-major order.
 * onMeasure and onLayout get their column count from the same columns(), so the measured height
 * matches the rows laid out. Gone children take no cell.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in cells of a fixed size, left to right, as many to a row as fit the
 * width, then on the next row.
 */
public class FixGridLayout extends ViewGroup {

	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	private int columns(int width) {
		// Always at least one column, even with no cell width set or a view narrower than a cell.
		// A width of 320 with 100-pixel cells gives 3.
		return Math.max(1, mCellWidth == 0 ? 1 : width / mCellWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellW = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellH = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(cellW, cellH);
				count++;
			}
		}
		// Rounds up: 7 children in 3 columns need 3 rows, so the height asked for is 3 cell
		// heights, which resolveSize may cut to the parent's limit.
		int rows = (count + columns(width) - 1) / columns(width);
		setMeasuredDimension(width, resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns(r - l);
		int n = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int x = n % columns * mCellWidth;
				int y = n / columns * mCellHeight;
				child.layout(x, y, x + mCellWidth, y + mCellHeight);
				n++;
			}
		}
	}
}
