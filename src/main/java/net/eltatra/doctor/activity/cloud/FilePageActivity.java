/*
 * Shows the details of one cloud resource received as the "resource" extra: its title, size,
 * sharer, download count, an icon picked from the title's extension, and a list of reviews loaded
 * on an AsyncTask. Its buttons go back, share an app invitation, download the file under
 * AppConfig.RESOURCE_PATH, open ReviewsActivity, and open the local copy, downloading it first if
 * it is absent. The save button only shows a toast. Reviews load once from initView and again in
 * each onResume.
 */
package net.eltatra.doctor.activity.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.ReviewAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.DoctorReview;
import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.FileDownloader;
import net.eltatra.doctor.util2.PrefsHelper;

public class FilePageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bound to the current user from PrefsHelper at construction; used only to fetch this
	 * resource's reviews.
	 */
	StorageApi provider = new StorageApiImpl(PrefsHelper.getInstance()
			.getCurrentUser());

	public FilePageActivity() {
		super();
	}

	@FieldOrdinal(R.id.btn_page_share)
	private ImageView btn_page_share;
	@FieldOrdinal(R.id.btn_page_download)
	private ImageView btn_page_download;
	@FieldOrdinal(R.id.btn_page_chart)
	private ImageView btn_page_chat;
	@FieldOrdinal(R.id.btn_page_info)
	private ImageView btn_page_see;
	@FieldOrdinal(R.id.btn_page_save)
	private Button btn_page_public;

	@FieldOrdinal(R.id.about_btn_back)
	private ImageButton btn_back;
	@FieldOrdinal(R.id.cloud_file_title)
	private TextView cloud_title_tv;
	@FieldOrdinal(R.id.cloud_file_size)
	private TextView cloud_filesize_tv;
	@FieldOrdinal(R.id.cloud_file_author)
	private TextView cloud_fileauthor_tv;
	@FieldOrdinal(R.id.cloud_file_dnum)
	private TextView cloud_filednum_tv;
	@FieldOrdinal(R.id.cloud_file_image)
	private ImageView signView;

	/**
	 * Every button goes to this activity's onClick, which dispatches on the view id.
	 */
	private void initView() {
		btn_back.setOnClickListener(this);
		btn_page_share.setOnClickListener(this);
		btn_page_download.setOnClickListener(this);
		btn_page_chat.setOnClickListener(this);
		btn_page_see.setOnClickListener(this);
		btn_page_public.setOnClickListener(this);

		cloud_title_tv.setText(cloudResource.getResourceTitle());
		// The size in bytes, shown in the unit that fits it: 37 bytes show "37 B", 1572864 "1.57 MB".
		cloud_filesize_tv.setText("大小: " + Formatter.formatFileSize(this, cloudResource.getResourceSize()));
		cloud_fileauthor_tv.setText("分享人: "
				+ cloudResource.getResourceAuthorName());
		cloud_filednum_tv.setText("下载量: "
				+ cloudResource.getResourceDownloadTime());

		// The title is upper-cased and tested with contains, in this order, and the first hit
		// wins. "scan.jpg.pdf" gets the image icon because ".JPG" is tested before ".PDF", and
		// "a.docx" already matches ".DOC". A title matching nothing falls back to the image icon.
		if (cloudResource.getResourceTitle().toUpperCase().contains(".MP4")) {
			signView.setBackgroundResource(R.drawable.cloud_video_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".PNG")
				|| cloudResource.getResourceTitle().toUpperCase()
						.contains(".JPG")) {
			signView.setBackgroundResource(R.drawable.cloud_image_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".TXT")) {
			signView.setBackgroundResource(R.drawable.cloud_txt_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".MP3")
				|| cloudResource.getResourceTitle().toUpperCase()
						.contains(".M4A")) {
			signView.setBackgroundResource(R.drawable.cloud_music_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".DOC")
				|| cloudResource.getResourceTitle().toUpperCase()
						.contains(".DOCX")) {
			signView.setBackgroundResource(R.drawable.cloud_doc_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".PDF")) {
			signView.setBackgroundResource(R.drawable.cloud_pdf_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".WPS")) {
			signView.setBackgroundResource(R.drawable.cloud_wps_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".ZIP")) {
			signView.setBackgroundResource(R.drawable.cloud_zip_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".HTML")) {
			signView.setBackgroundResource(R.drawable.cloud_html_icon);
		} else if (cloudResource.getResourceTitle().toUpperCase()
				.contains(".GIF")) {
			signView.setBackgroundResource(R.drawable.cloud_gif_icon);
		} else {
			signView.setBackgroundResource(R.drawable.cloud_image_icon);
		}
		getReviewsList();
	}

	/**
	 * Read from the intent in onCreate; initView and every click handler read it.
	 */
	private CloudResource cloudResource;

	private ReviewAdapter adapter;
	@FieldOrdinal(R.id.reviewList)
	private ListView reviewListView;

	/**
	 * Shows a loading dialog and fetches the reviews for the resource guid, then binds whatever
	 * list comes back to a new ReviewAdapter.
	 */
	private void getReviewsList() {
		final ProgressDialog progressDialog = new LoadingDialog(this,
				"正在加载数据...");
		progressDialog.show();
		new AsyncTask<Void, Void, List<DoctorReview>>() {

			@Override
			protected List<DoctorReview> doInBackground(Void... params) {
				return provider.getReviewsByResourceId(cloudResource
						.getResourceGuid());
			}

			@Override
			protected void onPostExecute(List<DoctorReview> result) {
				adapter = new ReviewAdapter(FilePageActivity.this, result);
				reviewListView.setAdapter(adapter);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();

	}

	/**
	 * new File(title).getName() drops any directory part of the title, e.g. "a/b/report.pdf"
	 * becomes RESOURCE_PATH + "/report.pdf". Download and open both use this, so they agree on the
	 * file.
	 */
	private String localResourcePath() {
		String name = new File(cloudResource.getResourceTitle()).getName();
		return AppConfig.RESOURCE_PATH + "/" + name;
	}

	/**
	 * Sends a plain-text invitation with the current user's account appended, through a system
	 * chooser.
	 */
	private void localShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享贴心医生给好友");

		intent.putExtra(
				Intent.EXTRA_TEXT,
				"推荐一款很好的医患交流应用软件，像微信一样让你随时与用户交流咨询，并建立和帮助你管理用户档案，赶紧来下载试用一下吧。http://app.example/download 安装后记得加我的账号 ："
						+ PrefsHelper.getInstance().getCurrentUser());

		// The new-task flag makes the chooser start as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享贴心医生给好友"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_btn_back:
			finish();
			break;
		case R.id.btn_page_share:
			localShare();
			break;
		case R.id.btn_page_download:
			// The arguments are the remote path, the target folder, and the full local file path.
			new FileDownloader(this, cloudResource.getResourcePath(),
					AppConfig.RESOURCE_PATH,
					localResourcePath()).DownLoadFile();
			break;
		case R.id.btn_page_chart:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ReviewsActivity.class);
			intent.putExtra("resource", cloudResource);
			startActivity(intent);
			break;
		case R.id.btn_page_info:
			// Whether the local copy exists decides between downloading it and opening it. A tap
			// on a missing file only downloads it, and a second tap opens it.
			File file = new File(localResourcePath());
			if (!file.exists()) {
				new FileDownloader(this, cloudResource.getResourcePath(),
						AppConfig.RESOURCE_PATH,
						localResourcePath())
						.DownLoadFile();
			} else {
				// AppConfig.openFile builds the intent that views the local file.
				startActivity(AppConfig.openFile(localResourcePath()));
			}
			break;
		case R.id.btn_page_save:
			// No storage call is made; this branch only shows the toast.
			Toast.makeText(getApplicationContext(), "文件已转存到云盘", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// Must be read before initView, which dereferences cloudResource at once.
		cloudResource = (CloudResource) intent.getSerializableExtra("resource");
		setContentView(R.layout.cloud_file_page);
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page span opened in onResume.
		MobclickAgent.onPageEnd("文件展示页");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("文件展示页");
		// Reloading here shows reviews added in ReviewsActivity once the user comes back.
		getReviewsList();
	}
}
