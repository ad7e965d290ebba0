package net.eltatra.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** Shown while a voice message is recorded; its bar follows the microphone's level. */
public class VolumnDialog extends Dialog {

	/** SoundMeter.getAmplitude() reaches about 12 at the loudest. */
	private static final int MAX_VOLUMN = 12;

	private final ProgressBar bar;

	public VolumnDialog(Context context) {
		super(context);
		setTitle("正在录音");
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(MAX_VOLUMN);
		setContentView(bar);
	}

	public void setVolumn(double amplitude) {
		bar.setProgress((int) Math.round(amplitude));
	}
}
