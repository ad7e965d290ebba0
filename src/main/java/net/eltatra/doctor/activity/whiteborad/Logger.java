package net.eltatra.doctor.activity.whiteborad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** A mark of the whiteboard: the path the pen wrote, with the paint it was written in. */
public class Logger {

	private final Path path = new Path();
	private Paint paint;
	private boolean started;

	void setPaint(Paint paint) {
		this.paint = new Paint(paint);
	}

	void add(float x, float y) {
		if (started) {
			path.lineTo(x, y);
		} else {
			path.moveTo(x, y);
			started = true;
		}
	}

	void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
