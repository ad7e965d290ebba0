/*
 * Shows the layout of the scan-to-add screen with a working back button only. No scanning happens
 * in this class.
 */
package net.eltatra.doctor.activity.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.injection.ControlInjection;

/** 扫一扫加好友：这里没有相机，扫不到二维码。 */
public class FriendsAddByQrCodeActivity extends BaseActivity {

	/**
	 * Bound by ControlInjection to about_btn_back. onCreate uses it right after setContentView, so
	 * it must be non-null by then.
	 */
	@ControlInjection(R.id.about_btn_back)
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_add_by_qrcode);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
