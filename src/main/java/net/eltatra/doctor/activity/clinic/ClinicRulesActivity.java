/*
 * Shows a list of rule questions and answers, each with an icon, using arrays from an
 * ActivityInfo2 passed as the "RulesBean" extra. initData must run before initView. It reads the
 * bean and title, prefixes each title with "Q: " and indents each explanation with eight spaces.
 * The adapter then builds one row per icon, shrinks the first two indent spaces with a size span,
 * and shows the view_v footer only on the last row.
 */
package net.eltatra.doctor.activity.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.ActivityInfo2;
import net.eltatra.doctor.inject.FieldOrdinal;

public class ClinicRulesActivity extends BaseActivity {
	@FieldOrdinal(R.id.about_title)
	private TextView activityTitle;
	@FieldOrdinal(R.id.listview)
	private ListView listview;

	private int[] imaArr;
	private String[] title;
	private String[] explain;

	private ActivityInfo2 mRulesBean;
	private String mActivityTitle;

	private void initData() {
		Intent intent = getIntent();
		// The "RulesBean" extra must be present: its arrays are read right away with no null check
		// on the bean itself.
		mRulesBean = (ActivityInfo2) intent.getSerializableExtra("RulesBean");
		mActivityTitle = intent.getStringExtra("ActivityTitle");

		imaArr = mRulesBean.ImagerArr;
		// title refers to the same array as mRulesBean.titleArr, so the loop below rewrites the
		// bean's own entries, for example "Fees" becomes "Q: Fees".
		title = mRulesBean.titleArr;
		if (mRulesBean.titleArr != null) {
			for (int i = 0; i < mRulesBean.titleArr.length; i++) {
				title[i] = "Q: " + title[i];
			}
		}
		// Like title, explain is the bean's own array and is changed in place; "Free" becomes
		// eight spaces followed by "Free".
		explain = mRulesBean.explainArr;
		if (mRulesBean.explainArr != null) {
			for(int i=0;i<explain.length;i++) {
				explain[i] = "        " + explain[i];
			}
		}

	}

	private void initView() {
		activityTitle.setText(mActivityTitle);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listview.setAdapter(new RulesAdapter());
	}

	class RulesAdapter extends BaseAdapter {
		SpannableString msp = null;
		private RulesViewHolder holder;

		@Override
		public int getCount() {
			// Row count follows the icon array, so titleArr and explainArr must have at least as
			// many entries, or getView fails at the first index they lack.
			return imaArr.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				// Inflation uses the application context; the resulting views are recycled through
				// the holder stored as the tag.
				convertView = View.inflate(getApplicationContext(),
						R.layout.clinic_rules_item, null);
				holder = new RulesViewHolder();
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_explain = (TextView) convertView
						.findViewById(R.id.tv_explain);
				holder.view_v = (FrameLayout) convertView.findViewById(R.id.view_v);
				convertView.setTag(holder);
			} else {
				holder = (RulesViewHolder) convertView.getTag();
			}

			msp = new SpannableString(explain[position]);  

			// The second argument true means the 14 is in dip. The span covers characters 0 and 1,
			// the first two indent spaces, which the eight-space prefix always provides.
			msp.setSpan(new AbsoluteSizeSpan(14, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.iv_icon.setImageResource(imaArr[position]);
			holder.tv_title.setText(title[position]);
			holder.tv_explain.setText(msp);
			
			// With three icons only position 2 shows view_v. Recycled rows are set back to GONE,
			// so the footer never repeats.
			if((imaArr.length - 1) == position ) {
				holder.view_v.setVisibility(View.VISIBLE);
			}else{
				holder.view_v.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	class RulesViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_explain;
		FrameLayout view_v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_rules);
		// initView reads mActivityTitle and builds an adapter over the arrays, so initData has to
		// fill them first.
		initData();
		initView();
	}
}
