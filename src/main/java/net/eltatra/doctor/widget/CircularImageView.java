package net.eltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The exchange screens' name for a circular avatar: the same view as CircularImage.
 */
public class CircularImageView extends CircularImage {

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
