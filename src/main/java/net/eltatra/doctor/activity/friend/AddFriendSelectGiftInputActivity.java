/*
 * Collects a custom amount as up to four digits, prefilled with the caller's oldPrice, or 0 when
 * none was passed. It returns the text as the "customAmount" extra with result code 9012.
 * DoctorFeeRankTask fetches a map under "gift_amount" with two index-aligned lists, "valueList"
 * and "rankList". Each change to the field calls showTipContent, which uses getRankIndexof to find
 * the matching index in valueList and shows the rank stored at that index in rankList.
 */
package net.eltatra.doctor.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.DoctorFeeRankTask;
import net.eltatra.doctor.util2.TaskExecutor;

public class AddFriendSelectGiftInputActivity extends BaseActivity implements View.OnClickListener {
	@FieldOrdinal(R.id.btn_back)
	ImageButton backBtn;
	@FieldOrdinal(R.id.about_title)
	TextView title;
	@FieldOrdinal(R.id.btn_add_sure)
	Button submit;
	@FieldOrdinal(R.id.edit_price)
	EditText price;
	@FieldOrdinal(R.id.tv_tip_content_1)
	TextView tipContent;
	@FieldOrdinal(R.id.tv_tip_remark)
	TextView tipRemark;
	@FieldOrdinal(R.id.tv_tip_ranks)
	TextView tipRanks;
	private String inputPrice;
	private int oldPrice;
	/**
	 * Null until the rank task returns. Until then showTipContent shows the unknown placeholders.
	 */
	private Map<String, List<Float>> rankMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_addnum_sure);
		findViewById(R.id.btn_save).setVisibility(View.GONE);
		Intent intent = getIntent();
		if (null != intent) {
			oldPrice = intent.getIntExtra("oldPrice", 0);
		}
		// initView runs before initData, so the field is already prefilled when the task result
		// calls showTipContent with its text.
		initView();
		initData();
	}
	
	private void initData() {
		final DoctorFeeRankTask rankTask = new DoctorFeeRankTask();
		final LoadingDialog loadingDialog = new LoadingDialog(this, "正在加载，请稍候...");
		rankTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
			@Override
			public void handle() {
				loadingDialog.show();
			}
		});
		rankTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, List<Float>>>() {
			@Override
			public void handle(Map<String, List<Float>> map) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null != map) {
					rankMap = map;
					showTipContent(price.getText().toString());
				}
			}
		});
		TaskExecutor.execute(rankTask, new String[]{"gift_amount"});
	}
	
	private void initView() {
		backBtn.setOnClickListener(this);
		submit.setOnClickListener(this);
		submit.setBackgroundResource(R.drawable.add_friend_select_submit_bg);
		title.setText("心意设置");
		tipContent.setText("");
		tipRemark.setText("备注：点击可修改");
		tipRanks.setVisibility(View.VISIBLE);

		price.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = { new InputFilter.LengthFilter(4) };
		price.setFilters(filters);
		// The text watcher is added after this call, so the prefill itself does not trigger
		// showTipContent.
		price.setText(Integer.toString(oldPrice));
		price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showTipContent(price.getText().toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * Needs non-empty input and both lists; otherwise both labels show the unknown placeholder. An
	 * index that is negative, out of range or points to a null entry leaves the labels unchanged.
	 * An input of zero shows "999+" without reading the rank. Otherwise the rank is the part of
	 * the Float's text before the dot, e.g. 12.0 gives "12". Parse errors are caught and logged.
	 */
	private void showTipContent(String inputData) {
		if (null != inputData && !inputData.equals("") && null != rankMap
				&& null != rankMap.get("rankList") && null != rankMap.get("valueList")) {
			try {
				float inputValue = Float.parseFloat(inputData);
				int index = getRankIndexof(inputValue);
				if (index < 0 || index >= rankMap.get("rankList").size() || null == rankMap.get("rankList").get(index)) {
					return;
				}
				String ranks = "999+";
				if (inputValue > 0) {
					String rankStr = rankMap.get("rankList").get(index).toString();
					ranks = rankStr.substring(0, rankStr.indexOf("."));
				}
				tipContent.setText(inputData);
				tipRanks.setText(ranks);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			tipContent.setText("未知");
			tipRanks.setText("未知");
		}
	}

	/**
	 * Returns -1 for negative or NaN values or an empty valueList. Otherwise it returns the first
	 * index whose value is at or below the input, clamped to the ends. Example with [100, 50, 20,
	 * 5] and 30: neither end check matches, middle 1 holds 50, 30 is smaller, and the next value
	 * 20 is at most 30, so it returns 2. An input of 3 returns 3 and 150 returns 0.
	 */
	private int getRankIndexof(float value) {
		if (!(value >= 0) || rankMap.get("valueList").size() <= 0) {
			return -1;
		}
		int low = 0;
		int high = rankMap.get("valueList").size() - 1;
		// valueList is ordered from largest to smallest
		if (value <= rankMap.get("valueList").get(high)) {
			return high;
		}
		if (value >= rankMap.get("valueList").get(low)) {
			return low;
		}
		while (low <= high && low <= rankMap.get("valueList").size() - 1
				&& high <= rankMap.get("valueList").size() - 1) {
			int middle = low + ((high - low) >> 1); // 取[low,high]之间的中间位置
			if (value == rankMap.get("valueList").get(middle)) {
				return middle; // 如果要查找的正好是中间位置的元素，则返回该元素的下标
			}
			if (value > rankMap.get("valueList").get(middle)) {
				if (middle - 1 < 0) {
					return low;
				}
				if (value < rankMap.get("valueList").get(middle - 1)) {
					return middle;
				} else if (value == rankMap.get("valueList").get(middle - 1)) {
					return middle - 1;
				}
				high = middle - 1;
			} else {
				if (middle + 1 > rankMap.get("valueList").size() - 1) {
					return high;
				}
				if (value >= rankMap.get("valueList").get(middle + 1)) {
					return middle + 1;
				}
				low = middle + 1;
			}
		}
		return -1;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add_sure:
			inputPrice = price.getText().toString();
			// An empty field does nothing; a zero amount, however many digits, is rejected with a message.
			if (null != inputPrice && !inputPrice.equals("")) {
				if (inputPrice.matches("0+")) {
					Toast.makeText(this, "您没有设置心意金额", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("customAmount", inputPrice);
				// The caller reads customAmount only when its request code is 9012, and that code
				// is also used here as the result code.
				setResult(9012, intent);
				finish();
			}
			break;
		}
	}
}
