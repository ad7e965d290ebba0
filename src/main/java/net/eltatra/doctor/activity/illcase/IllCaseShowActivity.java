/*
 * Displays one case summary received as the Serializable extra "illCaseSummary": it shows the
 * remark, diagnosis and process text with fixed prefixes, plus a sample image. The extra is read
 * before the layout is set and is dereferenced in initView, so the activity requires it to be
 * present. The back button finishes the activity.
 */
package net.eltatra.doctor.activity.illcase;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.IllCaseSearchListAdapter;
import net.eltatra.doctor.widget.AsyncImageView;

public class IllCaseShowActivity extends BaseActivity{

	private ImageButton btn_back;
	private IllcaseSummary illCaseSummary;
	private TextView tv_Remark;
	private TextView tv_Diagnose;
	private TextView tv_Process;
	private AsyncImageView imageView;
	private IllCaseSearchListAdapter illCaseAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		illCaseSummary = (IllcaseSummary) getIntent().getSerializableExtra("illCaseSummary");
		setContentView(R.layout.illcase_show);
		initView();
	}
	
	private void initView()
	{
		btn_back = (ImageButton) findViewById(R.id.about_btn_back);
		tv_Remark = (TextView) findViewById(R.id.illCase_remark);
		tv_Diagnose = (TextView) findViewById(R.id.illCase_diagnose);
		tv_Process = (TextView) findViewById(R.id.illCase_illprocess);
		imageView = (AsyncImageView) findViewById(R.id.illCase_photo);
		// Each field is prefixed with a fixed label and the summary value is appended directly.
		tv_Remark.setText("主要症状:" + illCaseSummary.getRemark());
		tv_Diagnose.setText("目前诊断:" + illCaseSummary.getDiagnose());
		tv_Process.setText("发病过程:" + illCaseSummary.getIllprocess());
		// AsyncImageView takes the sample image path and does its own loading.
		imageView.setImagePath(illCaseSummary.getSampleimage());
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				IllCaseShowActivity.this.finish();
			}
			
		});
	}

}
