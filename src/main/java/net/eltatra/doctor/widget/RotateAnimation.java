package net.eltatra.doctor.widget;

/**
 * One 800 ms turn of the loading image about (centerX, centerY): anticlockwise when left,
 * clockwise otherwise.
 */
public class RotateAnimation extends android.view.animation.RotateAnimation {

	public RotateAnimation(float centerX, float centerY, boolean left) {
		super(0, left ? -360 : 360, centerX, centerY);
		setDuration(800);
	}
}
