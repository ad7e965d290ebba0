/*
 * Shows a progress dialog with a custom loading layout whose text is given at construction and
 * whose image rocks back and forth. A Handler drives the motion: onCreate posts the first message,
 * each message starts one rotation and schedules the opposite one, and onStop clears the queue to
 * end the loop.
 */
package net.eltatra.doctor.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.widget.RotateAnimation;

public class CustomProgressDialog extends ProgressDialog {

	private final int LEFT = 0;
	private final int RIGHT = 1;
	private final int START = 0;
	private Context context;
	private ImageView image;
	private String text;
	private RotateAnimation rotateAnim = null;

	public CustomProgressDialog(Context context, String text) {
		super(context);
		this.context = context;
		this.text = text;
	}

	// Alternates left and right rotations every 800 ms
	Handler rotationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				leftStart();
				this.sendEmptyMessageDelayed(RIGHT, 800);
				break;
			case RIGHT:
				rightStart();
				this.sendEmptyMessageDelayed(START, 800);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		TextView loadingText = (TextView) findViewById(R.id.tv_loading);
		loadingText.setText(text);
		image = (ImageView) findViewById(R.id.image);
		// Posted only after image is looked up, since each rotation reads its size. The first turn
		// comes 100 ms after creation.
		rotationHandler.sendEmptyMessageDelayed(START, 100);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The turns stop with the dialog.
		rotationHandler.removeCallbacksAndMessages(null);
	}

	public void leftStart(){
		// The pivot is the image centre, so a 48 by 48 pixel image turns about 24, 24. A view not
		// yet laid out has size 0 and pivots at its corner.
		float cX = image.getWidth()/2.0f;
		float cY = image.getHeight()/2.0f;
		// Passing true here and false in rightStart is the only difference between the two
		// methods.
		rotateAnim = new RotateAnimation(cX, cY, true);
		
		if (rotateAnim != null) {
			rotateAnim.setFillAfter(true);
			image.startAnimation(rotateAnim);
		}
	}

	public void rightStart(){
		float cX = image.getWidth()/2.0f;
		float cY = image.getHeight()/2.0f;
		rotateAnim = new RotateAnimation(cX, cY, false);
		
		if (rotateAnim != null) {
			rotateAnim.setFillAfter(true);
			image.startAnimation(rotateAnim);
		}
	}
}
