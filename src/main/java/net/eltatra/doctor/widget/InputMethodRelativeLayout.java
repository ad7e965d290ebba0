package net.eltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells its listener when the soft keyboard opens or closes: with the window
 * resized for the keyboard, the layout gets shorter (shown) or taller again (hidden) at the same
 * width.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	public interface SizeChangeListener {
		void onSizeChange(boolean shown, int w, int h);
	}

	private SizeChangeListener listener;

	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(SizeChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && oldh != 0 && w == oldw && h != oldh) {
			listener.onSizeChange(h < oldh, w, h);
		}
	}
}
