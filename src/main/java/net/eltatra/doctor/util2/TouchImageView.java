package net.eltatra.doctor.util2;

import android.content.Context;

import net.eltatra.doctor.widget.PhotoView;

/**
 * Zoomable image of the given display size (the screen, for the image viewer).
 */
public class TouchImageView extends PhotoView {

	public TouchImageView(Context context, int width, int height) {
		super(context);
		setMinimumWidth(width);
		setMinimumHeight(height);
	}
}
