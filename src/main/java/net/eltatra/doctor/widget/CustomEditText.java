/*
 * Wraps an EditText and a counter TextView from the custom_edit layout and keeps the text within
 * MAX_COUNT units, where characters with codes 1 to 126 weigh half a unit and all others one.
 * After every edit the watcher trims characters, and the counter shows MAX_COUNT minus the rounded
 * length.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.eltatra.doctor.R;

public class CustomEditText extends RelativeLayout {
	private EditText mEditText = null ;
	private TextView mTextView = null ;
	/**
	 * Stays 0 until setMAX_COUNT is called, so before then any non-empty input is trimmed away.
	 */
	private int MAX_COUNT ;

	public int getMAX_COUNT() {
		return MAX_COUNT;
	}

	public void setMAX_COUNT(int mAX_COUNT) {
		MAX_COUNT = mAX_COUNT;
	}

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int code = (int) c.charAt(i);
			if (code > 0 && code < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Math.round rounds halves up: "ab" gives 1, "abc" gives 2, and one CJK character plus "a"
		// gives 2.
		return Math.round(len);
	}

	/**
	 * 获取已经输入的字数
	 */
	private long getInputCount() {
		return calculateLength(mEditText.getText().toString());
	}

	private void initView() {
		View view = inflate(getContext(), R.layout.custom_edit, this);
		mEditText = (EditText) view.findViewById(R.id.content);
		mTextView = (TextView) view.findViewById(R.id.count);
		mEditText.setSelection(mEditText.length());
		mEditText.addTextChangedListener(textwatcher);
	}
	public EditText getmEditText() {
		return mEditText;
	}

	public void setGrivate(int g){
		mEditText.setGravity(g);
	}

	public TextView getmTextView() {
		return mTextView;
	}

	private TextWatcher textwatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();
			mEditText.removeTextChangedListener(textwatcher);
			// Deletes the character before the cursor until the text fits, or from the end if the
			// cursor is at the start; with MAX_COUNT 2 and "abcde" typed, "e" is removed, leaving
			// 2 units. The watcher is detached meanwhile so these edits and setText do not
			// re-enter it.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				if (editStart <= 0) {
					editStart = s.length();
					editEnd = s.length();
				}
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mEditText.setText(s);
			mEditText.setSelection(editStart);
			mEditText.addTextChangedListener(textwatcher);
			setLeftCount();
		}
	};

	public void setLeftCount() {
		mTextView.setText(String.valueOf(getMAX_COUNT() - getInputCount()));
	}
}
