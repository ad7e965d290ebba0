/*
 * Edits a user signature and hands it back to the caller without saving it anywhere. The current
 * text comes from the "strUserSign" extra, and a non-blank "topTitle" extra replaces the page
 * title. Save returns non-empty text under "sign" with SIGN_RESULT. Save with empty text, or back,
 * just finishes.
 */
package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.StringUtils;

public class EditUserSignActivity extends BaseActivity  implements View.OnClickListener{
    public static final int SIGN_RESULT = 12492;
	/**
	 * These fields are annotated with their view ids and are used right after setContentView; this
	 * class never calls findViewById for them.
	 */
	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;
	@FieldOrdinal(R.id.btn_save)
	private ImageButton btn_save;
	@FieldOrdinal(R.id.about_title)
	private TextView about_title;
	@FieldOrdinal(R.id.customEditText1)
	private EditText mEditText;
	private String str;
    private String topTitle;
    private String exchangeTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_edit_usersign);
		str = getIntent().getStringExtra("strUserSign");
        topTitle = getIntent().getStringExtra("topTitle");
        exchangeTitle = getIntent().getStringExtra("exchangeTitle");
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		if (str != null) {
			mEditText.setText(str);
		}
        // The layout's own title stays when topTitle is null or blank.
        if (StringUtils.isNotBlank(topTitle)) {
            about_title.setText(topTitle);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			// Empty text still finishes, but without setting a result, so the caller receives no
			// new signature.
			if (mEditText.getText().length() > 0) {
				Intent intent = new Intent();
				intent.putExtra("sign", mEditText.getText().toString());
				setResult(SIGN_RESULT, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
}
