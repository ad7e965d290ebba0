package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.inject.FieldOrdinal;

/**
 * One profile text on its own screen: it comes in under key and goes back under the same key, with the
 * caller's request code as result code. Empty text goes back as no result, as in EditUserSignActivity.
 */
abstract class EditUserTextActivity extends BaseActivity implements View.OnClickListener {
	@FieldOrdinal(R.id.about_title)
	private TextView about_title;
	@FieldOrdinal(R.id.customEditText1)
	private EditText mEditText;
	private final String key;
	private final int resultCode;
	private final String title;

	EditUserTextActivity(String key, int resultCode, String title) {
		this.key = key;
		this.resultCode = resultCode;
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_edit_usersign);
		about_title.setText(title);
		mEditText.setText(getIntent().getStringExtra(key));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save && mEditText.getText().length() > 0) {
			setResult(resultCode, new Intent().putExtra(key, mEditText.getText().toString()));
		}
		finish();
	}
}
