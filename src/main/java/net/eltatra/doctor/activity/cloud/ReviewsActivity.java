/*
 * Lets the user rate a cloud resource from 0 to 5 stars, add a comment, and submit both. The
 * rating bar keeps the degree field and a descriptive label in step. The add button sends the
 * resource's guid, the text and degree through StorageApi.createReview on a background thread,
 * then closes the screen whatever the outcome.
 */
package net.eltatra.doctor.activity.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

public class ReviewsActivity extends BaseActivity{

    @FieldOrdinal(R.id.about_btn_back)
    private ImageButton btn_back;

	@FieldOrdinal(R.id.degree_textView)
	private TextView degree_tv;

	@FieldOrdinal(R.id.btn_add_review)
	private Button btn_AddReview;

	@FieldOrdinal(R.id.room_ratingbar)
	private RatingBar ratingBar;

	@FieldOrdinal(R.id.cloud_input)
	private EditText inputEdit;

	/**
	 * The star count as a string, such as "3". It stays "0" until the rating bar reports a change.
	 */
	private String degree = "0";
	
	/**
	 * Set from the "resource" extra in onCreate, before initView, and read when the add button is
	 * tapped.
	 */
	private CloudResource cloudResource;
	
	StorageApi provider = new StorageApiImpl(PrefsHelper.getInstance().getCurrentUser());

	private void initView() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReviewsActivity.this.finish();
			}
		});

		btn_AddReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String guid = cloudResource.getResourceGuid();
				uploadReview(guid, inputEdit.getText().toString(), degree);
			}
		});

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				// Casting truncates, so a rating of 3.5 becomes "3". Values outside 0–5 update
				// degree but leave the label unchanged.
				degree = (int) rating + "";
				int degreeValue = (int) rating;
				switch (degreeValue) {
				case 0:
					degree_tv.setText("请点亮星星评分");
					degree_tv.setTextColor(Color.BLACK);
					break;
				case 1:
					degree_tv.setText("很差");
					degree_tv.setTextColor(Color.BLACK);
					break;
				case 2:
					degree_tv.setText("较差");
					degree_tv.setTextColor(Color.BLACK);
					break;
				// Ratings of 3 and above get the red accent color; 0 to 2 stay black.
				case 3:
					degree_tv.setText("一般");
					degree_tv.setTextColor(Color.parseColor("#f45353"));
					break;
				case 4:
					degree_tv.setText("不错");
					degree_tv.setTextColor(Color.parseColor("#f45353"));
					break;
				case 5:
					degree_tv.setText("很棒");
					degree_tv.setTextColor(Color.parseColor("#f45353"));
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Shows a loading dialog, creates the review off the UI thread and toasts the result. The
	 * activity finishes after both success and failure, so a failed review is not kept for retry.
	 */
	private void uploadReview(final String resouceGuid, final String content, final String degree) {
		final ProgressDialog progressDialog = new LoadingDialog(ReviewsActivity.this, "正在上传数据...");
		progressDialog.show();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return provider.createReview(resouceGuid, content, degree);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
				}
				LogUtils.e("+++++++++", "isUpload:" + result);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
                ReviewsActivity.this.finish();
			}
		}.execute();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        cloudResource = (CloudResource) intent.getSerializableExtra("resource");
        setContentView(R.layout.cloud_reviews);
        initView();
    }
    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("评论");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same name so the analytics library can pair them for this
		// screen.
		MobclickAgent.onPageStart("评论");//统计页面。
	}

}
