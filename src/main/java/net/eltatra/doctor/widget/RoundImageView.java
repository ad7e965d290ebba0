package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image thumbnail clipped to a circle (type 0, the default) or to a rectangle with rounded
 * corners (type 1).
 */
public class RoundImageView extends CircularImage {

	private int type;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void outline(Path path, float w, float h) {
		if (type == 1) {
			float r = 10 * getResources().getDisplayMetrics().density;
			path.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
		} else {
			super.outline(path, w, h);
		}
	}
}
