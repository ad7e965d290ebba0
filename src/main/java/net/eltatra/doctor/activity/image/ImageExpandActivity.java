/*
 * Shows one image file full screen: onCreate hides the title bar, sets the layout and reads the
 * file path from the "ExpandPath" extra. It then hands the path to loadImageShow, which adds an
 * ImageLoadingView filling the ll_viewArea container.
 */
package net.eltatra.doctor.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import java.io.File;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.ImageLoadingView;

public class ImageExpandActivity extends Activity {
	
	private ImageLoadingView viewArea;
	private LinearLayout.LayoutParams parm;
	private LinearLayout ll_viewArea;
	
	private void loadImageShow(String path) {
		// When no file exists at the path, nothing is added and the container stays empty; a null
		// path makes the File constructor throw NullPointerException.
		if (new File(path).exists()){
			ll_viewArea = (LinearLayout) findViewById(R.id.ll_viewArea);
			parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			viewArea = new ImageLoadingView(ImageExpandActivity.this,path);
			ll_viewArea.addView(viewArea, parm);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagetest);
		Intent intent =getIntent();
		String imagePath = intent.getStringExtra("ExpandPath");
		loadImageShow(imagePath);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
