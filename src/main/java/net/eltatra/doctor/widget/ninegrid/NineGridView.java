/*
 * Creates one centre-cropped ImageView for each of the adapter's first nine images, loads it
 * through the image loader and passes its tap index back to the adapter. Measuring and layout
 * share cell(), so the squares and the gaps between them line up row by row.
 */
package net.eltatra.doctor.widget.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.widget.ninegrid.preview.NineGridPreviewAdapter;

/**
 * Up to nine images of a case in square cells, three to a row; a tap previews the image.
 */
public class NineGridView extends ViewGroup {

	private static final int COLUMNS = 3;
	/**
	 * A 4 dp gap, converted to pixels.
	 */
	private final int gap = (int) (4 * getResources().getDisplayMetrics().density);

	public NineGridView(Context context) {
		super(context);
	}

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final NineGridPreviewAdapter adapter) {
		removeAllViews();
		List<ImageInfo> images = adapter.getImageInfo();
		for (int i = 0; i < Math.min(9, images.size()); i++) {
			final int index = i;
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(images.get(i).getImgPath()), view,
					ImageLoader2.getDefaultDisplayOptions());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onImageItemClick(index);
				}
			});
			addView(view);
		}
	}

	private int cell(int width) {
		// Width less two gaps, split in three: 300 px at density 2 gives (300 - 16) / 3 = 94,
		// which leaves 2 px unused on the right.
		return (width - gap * (COLUMNS - 1)) / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cell(width);
		// Rounds up: four images give two rows, and none give zero.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		measureChildren(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
		// Height ignores the given spec: two rows of 94 px with one 8 px gap give 196, and an
		// empty grid is 0 tall.
		setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cell(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			// Index 4 lands in column 1, row 1, so x = y = 102 with 94 px cells and 8 px gaps.
			int x = i % COLUMNS * (cell + gap);
			int y = i / COLUMNS * (cell + gap);
			getChildAt(i).layout(x, y, x + cell, y + cell);
		}
	}
}
