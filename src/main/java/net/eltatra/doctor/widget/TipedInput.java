/*
 * A labelled multi-line text input with an optional remaining-character counter and an optional
 * speech-input button. The constructor opens the styled attributes, builds the child views in
 * initView, then recycles the attribute array and sets it to null. The length and boolean getters
 * read an attribute only while that array is still open, so during construction they take the XML
 * values and afterwards return the stored fields. When counting is on, the text watcher trims
 * input down to the length limit and refreshes the counter after each edit. Speech results are
 * appended to the field's text.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yunzhisheng.basic.USCRecognizerDialog;
import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import net.eltatra.doctor.R;
import net.eltatra.doctor.res.TipedInputStyleable;

/**
 * 带提示信息的输入控件
 */
public class TipedInput extends LinearLayout {
	private TypedArray typedArray;
	private String tips;
	private String placeHolder;
	private boolean voiceEnable = false;
	private boolean editable = true;
	private boolean countlimit = false;
	private EditText content;
	private int contentLength = 1000;

	TextView mCount;

	public TipedInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The array must stay open until initView returns, because every getter that initView
		// calls reads attributes from it.
		typedArray = context.obtainStyledAttributes(attrs, TipedInputStyleable.TipedInput);
		this.initView();
		// Once the array is nulled, the getters that check for null fall back to their stored
		// fields.
		typedArray.recycle();
		typedArray = null;
	}

	private TextWatcher textwatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// The watcher removes itself before changing the text, so setText cannot call it again. It
		// adds itself back once the text is within the limit.
		@Override
		public void afterTextChanged(Editable s) {
			editStart = content.getSelectionStart();
			editEnd = content.getSelectionEnd();
			content.removeTextChangedListener(textwatcher);
			// 判断字符串长度，超过最大值去掉
			while (calculateLength(s.toString()) > getContentLength()) {
				// With a collapsed cursor this deletes the one character before it, and then both
				// ends step back. For example, with a limit of 5, "abcdef" and the cursor at 6,
				// one pass leaves "abcde" with the cursor at 5.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}

			content.setText(s);
			content.setSelection(editStart);
			content.addTextChangedListener(textwatcher);
			setLeftCount();
		}

	};

	/**
	 * Counts UTF-16 chars, the same unit that LengthFilter counts, so the filter and the watcher
	 * agree on the limit.
	 */
	private int calculateLength(CharSequence c) {
		return c.length();
	}

	private long getInputCount() {
		String str = content.getText().toString();
		return calculateLength(str);
	}

	/**
	 * Falls back to plain text when the inputType attribute is absent.
	 */
	private int getInputType() {
		return typedArray.getInt(R.styleable.TipedInput_inputType, InputType.TYPE_CLASS_TEXT);
	}

	private void initView() {
		// Inflates the layout with this LinearLayout as the parent, so the children are attached
		// to it directly.
		View view = View.inflate(getContext(),R.layout.widget_tipedinput, this);
		content = (EditText) view.findViewById(R.id.widget_tipinput_content);
		content.setHint(this.getPlaceHolder());

		content.setEnabled(this.isEditable());
		content.setInputType(this.getInputType());
		content.setSingleLine(false);
		// 设置输入长度
		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				getContentLength()) });


		TextView tip =(TextView) view.findViewById(R.id.widget_tipinput_tip);
		tip.setText(this.getTips());

        mCount = (TextView) view.findViewById(R.id.widget_tipinput_count);

		if (this.isCountLimit()) {
			// The cursor is moved to the end before the watcher is attached, so the watcher's
			// first selection read starts from the end of the text.
			content.setSelection(content.length());
			content.addTextChangedListener(this.textwatcher);
			// 设置剩余字数统计
			this.setLeftCount();
		}


        ImageButton voiceStartButton = (ImageButton) view.findViewById(R.id.voice_start);
		if (this.isVoiceEnable()) {
			voiceStartButton.setVisibility(VISIBLE);
			voiceStartButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					USCRecognizerDialog dialog = new USCRecognizerDialog(
							getContext(), "qozijuzd7risurizs7ha5fuauhhpriqiemvdd5qi");
					dialog.setListener(new USCRecognizerDialogListener() {

						@Override
						public void onResult(String key, boolean isLast) {

							// Each recognizer result, partial or last, is added to the end of the
							// existing text instead of replacing it.
							content.setText(content.getText()+key);
						}

						@Override
						public void onEnd(USCError e) {
						}
					});
					dialog.setSampleRate(16000);
					dialog.setEngine("general");
					dialog.show();
				}
			});
		} else {
            voiceStartButton.setVisibility(GONE);
		}
	}

	public int getContentLength() {
		// 1000 doubles as "not read yet". While the field holds 1000, the contentLength attribute is read,
		// with 1000 as the default.
		if (contentLength == 1000 && typedArray != null) {
			contentLength = typedArray.getInt(R.styleable.TipedInput_contentLength, 1000);
		}
		return contentLength;
	}

	public String getPlaceHolder() {
		if (placeHolder == null) {
			placeHolder = "";
		}
		String attrPlaceHolder = typedArray.getString(R.styleable.TipedInput_placeHolder);
		if (attrPlaceHolder != null && !attrPlaceHolder.equals("")) {
			placeHolder = attrPlaceHolder;
		}
		return placeHolder;
	}

	public String getText()
	{
		EditText edittext = (EditText) findViewById(R.id.widget_tipinput_content);

		return edittext.getText().toString();
	}

	public String getTips() {
		if (tips == null) {
			tips = "";
		}
		String attrTips = typedArray.getString(R.styleable.TipedInput_tips);
		if (attrTips != null && !attrTips.equals("")) {
			tips = attrTips;
		}
		// A tip of only whitespace gives an empty string. Otherwise String.replace works
		// literally, so it removes each backslash-bracket pair rather than treating the pattern as
		// a regex.
		if(tips.trim().equals("")) return "";
		return new StringBuffer().append(tips.replace("\\[", "").replace("\\]", "")).toString();
	}

	public boolean isCountLimit() {
		// Only a false value is replaced by the attribute, so a flag already set to true stays
		// true.
		if (!countlimit && typedArray != null) {
			countlimit = typedArray.getBoolean(R.styleable.TipedInput_countLimit, false);
		}
		return countlimit;
	}

	public boolean isEditable() {
		// The field starts as true, so the attribute is read on the first call while the array is
		// open.
		if (editable && typedArray != null) {
			editable = typedArray.getBoolean(R.styleable.TipedInput_editable, true);
		}
		return editable;
	}

	public boolean isVoiceEnable() {
		if (!voiceEnable && typedArray != null) {
			voiceEnable = typedArray.getBoolean(R.styleable.TipedInput_voiceEnable, false);
		}
		return voiceEnable;
	}

	public void setClearFocus()
	{
		EditText edittext = (EditText) findViewById(R.id.widget_tipinput_content);
		edittext.setInputType(InputType.TYPE_NULL);
		edittext.clearFocus();
	}

	/**
	 * Replaces the field's length filter. The watcher and the counter read the new value through
	 * getContentLength and the field itself.
	 */
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;

		EditText edittext = (EditText) findViewById(R.id.widget_tipinput_content);
		edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                contentLength) });
	}

	public void setCountLitmit(boolean countlimit) {
		// Only stores the flag. The watcher is attached in initView, so changing this later does
		// not attach or detach it.
		this.countlimit = countlimit;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		content.setEnabled(editable);
	}

	// 设置是否可以获取焦点
	@Override
	public void setFocusable(boolean type) {
		EditText edittext = (EditText) findViewById(R.id.widget_tipinput_content);
		edittext.setFocusable(type);
	}

	// 设置剩余字数统计
	public void setLeftCount() {
		// Remaining = limit minus current length, e.g. a limit of 200 with 35 characters shows
		// 165. It reads the field directly, not getContentLength.
		mCount.setText(String.valueOf((contentLength - getInputCount())));
	}

	// 设置焦点改变事件
	public void setOnFocusChanged(OnFocusChangeListener listener) {
		EditText edittext = (EditText) findViewById(R.id.widget_tipinput_content);
		// Besides installing the listener, this switches the field to TYPE_NULL, which stops
		// normal text entry through the soft keyboard.
		edittext.setInputType(InputType.TYPE_NULL);
		edittext.setOnFocusChangeListener(listener);
	}

	public void setPlaceHolder(String placeHolder) {

		// A non-empty placeHolder attribute overrides this value whenever getPlaceHolder reads it.
		this.placeHolder = placeHolder;
	}

	public void setText(String text)
	{
		EditText edittext = (EditText) findViewById(R.id.widget_tipinput_content);
		edittext.setText(text);
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setVoiceClickable(boolean flag)
	{
		ImageButton button = (ImageButton) findViewById(R.id.voice_start);
		button.setClickable(flag);
	}
	public void setVoiceEnable(boolean voiceEnable) {
		this.voiceEnable = voiceEnable;
	}
}
