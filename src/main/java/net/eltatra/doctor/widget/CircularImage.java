/*
 * Clips the image to a path that is rebuilt on every draw; a subclass can override outline to give
 * the clip another shape.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to the largest circle centred in the view (avatars).
 */
public class CircularImage extends ImageView {

	private final Path clip = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void outline(Path path, float w, float h) {
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// addCircle adds to the path rather than replacing it, so without this reset the circles
		// from earlier sizes would pile up in the clip.
		clip.reset();
		outline(clip, getWidth(), getHeight());
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
