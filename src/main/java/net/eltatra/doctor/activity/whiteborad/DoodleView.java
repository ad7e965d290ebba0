/*
 * Each mark is a Logger created through ActionTypeRegistry for the current paintType, given its
 * own copy of the shared paint, and appended to marks. redraw fills the background colour, draws
 * the optional bitmap, then draws every mark in order. A local touch starts a mark on ACTION_DOWN
 * and extends it on each later event. Received content comes through GridItemViewHolder, where
 * init registers this board under the session id and end removes it. SEND mode ignores received
 * content and RECEIVE mode ignores touches.
 */
package net.eltatra.doctor.activity.whiteborad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The whiteboard of a session: the marks written here (while drawOrDrag is off) and those the session receives,
 * each received content being one mark as "x,y;x,y;...". paintBack takes the last mark away, clear all of them.
 */
public class DoodleView extends SurfaceView implements SurfaceHolder.Callback {

	public enum Mode {
		SEND, RECEIVE, BOTH
	}

	/**
	 * Static, so it applies to every board; while true, touches are returned unconsumed.
	 */
	public static boolean drawOrDrag;
	public static int boardWidth;

	private final List<Logger> marks = new ArrayList<Logger>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String sessionId;
	private Mode mode;
	private int paintType = ActionType.Path.getValue();
	/**
	 * Added only to received points, never to local touches.
	 */
	private float offsetX, offsetY;
	private int background = Color.WHITE;
	private Bitmap backgroundBitmap;
	private Logger current;

	public DoodleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		getHolder().addCallback(this);
	}

	public void init(String sessionId, String account, Mode mode, int bgColor, Context context) {
		this.sessionId = sessionId;
		this.mode = mode;
		// -1 selects white; init2 always passes -1, so a bitmap board gets a white fill under its
		// bitmap.
		background = bgColor == -1 ? Color.WHITE : bgColor;
		GridItemViewHolder.getInstance().register(sessionId, this);
	}

	public void init2(String sessionId, String account, Mode mode, Bitmap bitmap, Context context) {
		backgroundBitmap = bitmap;
		init(sessionId, account, mode, -1, context);
	}

	public void setPaintSize(int size) {
		// Only marks created after this call use the new width, because each mark copies the
		// paint.
		paint.setStrokeWidth(size);
	}

	public void setPaintType(int type) {
		paintType = type;
	}

	public void setPaintOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	public void clear() {
		marks.clear();
		redraw();
	}

	public void paintBack() {
		if (!marks.isEmpty()) {
			marks.remove(marks.size() - 1);
		}
		redraw();
	}

	private void redraw() {
		// lockCanvas returns null while there is no surface; nothing is drawn then, and
		// surfaceCreated redraws later.
		Canvas canvas = getHolder().lockCanvas();
		if (canvas != null) {
			canvas.drawColor(background);
			if (backgroundBitmap != null) {
				canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			}
			for (Logger mark : marks) {
				mark.draw(canvas);
			}
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	public void onResume() {
		redraw();
	}

	public void end() {
		GridItemViewHolder.getInstance().register(sessionId, null);
	}

	void onReceive(String content) {
		if (mode == Mode.SEND) {
			return;
		}
		final List<float[]> points = new ArrayList<float[]>();
		// With "10,20;30,40" and offset (5,0), the points are (15,20) and (35,40). A piece without
		// exactly one comma is skipped; a non-numeric coordinate throws NumberFormatException.
		for (String point : content.split(";")) {
			String[] xy = point.split(",");
			if (xy.length == 2) {
				points.add(new float[] { Float.parseFloat(xy[0]) + offsetX, Float.parseFloat(xy[1]) + offsetY });
			}
		}
		// Parsing runs on the caller's thread, but marks is changed and drawn only on the view's
		// thread.
		post(new Runnable() {
			public void run() {
				// A mark is added even when no point parsed, and paintBack would remove that empty
				// mark.
				Logger mark = newMark();
				for (float[] p : points) {
					mark.add(p[0], p[1]);
				}
				redraw();
			}
		});
	}

	private Logger newMark() {
		Logger mark = ActionTypeRegistry.getInstance().create(paintType);
		mark.setPaint(paint);
		marks.add(mark);
		return mark;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawOrDrag || mode == Mode.RECEIVE) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Before the first ACTION_DOWN, current is null and later events are ignored.
			current = newMark();
		}
		if (current != null) {
			current.add(event.getX(), event.getY());
			redraw();
		}
		return true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		redraw();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		redraw();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
