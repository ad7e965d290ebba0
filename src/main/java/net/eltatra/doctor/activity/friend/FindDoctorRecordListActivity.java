/*
 * Lists the find-doctor records handed over by the launching intent, showing the date, hospital
 * and doctor name of each. The screen also has a help overlay and a button to request another
 * doctor. onCreate reads the recordList parcelable list and the needRecommand extra, binds the
 * click listeners, and then builds the adapter only if a list arrived. The add button passes
 * needRecommand on to the manual entry form and closes this screen.
 */
package net.eltatra.doctor.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.FindDoctorRecordBean;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.IntentHelper;

/**
 * 找医生的记录列表
 * 
 */
public class FindDoctorRecordListActivity extends BaseActivity implements View.OnClickListener {

	@FieldOrdinal(R.id.listView)
	private ListView listView;
	/** 病例日期 **/
	@FieldOrdinal(R.id.find_doctor_record_date)
	private TextView recordDate;
	/** 病例医院 **/
	@FieldOrdinal(R.id.find_doctor_record_hosptial)
	private TextView recordHosptial;
	/** 病例中的医生姓名 **/
	@FieldOrdinal(R.id.find_doctor_record_doctor_name)
	private TextView recordName;
	/** 添加别的医生按钮 **/
	@FieldOrdinal(R.id.find_doctor_record_add_other_btn)
	private RelativeLayout addOtherBtn;
	/** 返回按钮 **/
	@FieldOrdinal(R.id.about_btn_back)
	private ImageButton backBtn;
	/** 帮助按钮 **/
	@FieldOrdinal(R.id.about_btn_help)
	private ImageButton helpBtn;
	/** 帮助页面 **/
	@FieldOrdinal(R.id.find_doctor_record_list_help_layout)
	private RelativeLayout helpLayout;
	/** 帮助页面关闭按钮 **/
	@FieldOrdinal(R.id.help_close_btn)
	private RelativeLayout helpClose;

	private List<FindDoctorRecordBean> list = null;
	private RecordListAdapter mAdapter = null;
	/**
	 * Taken from the intent, 0 when absent, and used only to pass on when opening the manual form.
	 */
	private int needRecommand;

	private void initData() {
		// Without the recordList extra no adapter is set, so the list stays empty.
		if (list != null && listView != null) {
			mAdapter = new RecordListAdapter(this, list);
			listView.setAdapter(mAdapter);
		}
	}

	private void initView() {
		if (backBtn != null) {
			backBtn.setOnClickListener(this);
		}
		if (helpBtn != null) {
			helpBtn.setOnClickListener(this);
		}
		if (addOtherBtn != null) {
			addOtherBtn.setOnClickListener(this);
		}
		if (helpClose != null) {
			helpClose.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_btn_back:
			finish();
			break;
		case R.id.about_btn_help:
			// The help page is an overlay inside the same layout, shown and hidden by changing its
			// visibility rather than by opening another screen.
			helpLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.help_close_btn:
			helpLayout.setVisibility(View.GONE);
			break;
		case R.id.find_doctor_record_add_other_btn:
			Intent intent = IntentHelper.createIntent(this, FindDoctorByManualActivity.class);
			intent.putExtra("needRecommand", needRecommand);
			IntentHelper.startIntent(this, intent);
			// Finishing here means that backing out of the manual form does not return to this
			// list.
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_doctor_record_list);
		Intent intent = getIntent();
		if (intent != null) {
			list = intent.getParcelableArrayListExtra("recordList");
			needRecommand = intent.getIntExtra("needRecommand", 0);
		}
		initView();
		initData();
	}

	private class RecordListAdapter extends BaseAdapter {

		private List<FindDoctorRecordBean> list;
		private Context context;
		/**
		 * Scratch field for the row being bound, so it only ever holds the last bean drawn.
		 */
		private FindDoctorRecordBean bean;

		public RecordListAdapter(Context context, List<FindDoctorRecordBean> findList) {
			this.context = context;
			this.list = findList;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null only for a null or empty list; otherwise list.get throws for a position
			// out of range.
			return list != null && list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is reused only if it carries a ViewHolder tag; otherwise a fresh row
			// is inflated and its three text views are looked up.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.find_doctor_record_list_item, null);
				holder = new ViewHolder();
				holder.hosptial = (TextView) convertView.findViewById(R.id.find_doctor_record_hosptial);
				holder.date = (TextView) convertView.findViewById(R.id.find_doctor_record_date);
				holder.doctorName = (TextView) convertView.findViewById(R.id.find_doctor_record_doctor_name);
			}

			bean = list.get(position);
			if (bean != null) {
				// The date is set only for a positive timestamp, which is read as epoch
				// milliseconds; for any other value the date view keeps whatever text it already
				// had.
				if (bean.getCreate_time() > 0) {
					// The pattern puts two spaces between the date and the time.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
					String date = sdf.format(new Date(bean.getCreate_time()));
					holder.date.setText(date);
				}
				holder.hosptial.setText(bean.getDoctor_hosptial());
				holder.doctorName.setText(bean.getDoctor_name());
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView hosptial;
			public TextView date;
			public TextView doctorName;
		}
	}

}
