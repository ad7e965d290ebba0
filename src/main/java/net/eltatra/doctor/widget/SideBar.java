/*
 * Draws the 27 index labels in equal horizontal bands of the view's height and maps each touch's y
 * to a band. A change of band is reported once to the listener and shown in the optional TextView.
 * Lifting or cancelling clears the highlight and hides that TextView.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Alphabet index bar on the right of a contact list: A to Z and #, top to bottom. A touch reports
 * the letter under the finger and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * Index of the highlighted band, or -1 while no finger is down.
	 */
	private int choose = -1;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		// Text is 70% of the smaller of the band height and the bar width, so letters still fit a
		// narrow bar.
		paint.setTextSize(Math.min(h, getWidth()) * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
			// Each letter is centred across the bar, with its baseline 80% of the way down its
			// band: a 20 px band puts A at 16 and B at 36.
			canvas.drawText(LETTERS[i], (getWidth() - paint.measureText(LETTERS[i])) / 2, h * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			// The band comes from the y fraction: y 270 on a 540 px bar gives 0.5 × 27 = 13, the
			// letter N.
			int c = (int) (event.getY() / getHeight() * LETTERS.length);
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[c]);
					textDialog.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Claims the whole gesture, so the moves and the lift arrive here.
		return true;
	}
}
