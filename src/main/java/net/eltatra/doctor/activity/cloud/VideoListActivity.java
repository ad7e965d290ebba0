/*
 * Scans external storage for files whose extension is in a set chosen by the "type" intent extra,
 * lists them, and uploads a file when its row is tapped. onCreate reads "type" and an optional
 * CloudDirectory from the intent before initView starts the scan in an AsyncTask. checkFile walks
 * the tree recursively and appends matches to the shared list field, which onPostExecute wraps in
 * a CloudResourceAdapter. Uploads go to "/" when no directory was passed, otherwise to the
 * directory's guid.
 */
package net.eltatra.doctor.activity.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.CloudResourceAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.VideoInfo;
import net.eltatra.doctor.bean.CloudDirectory;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.FileUploader;

public class VideoListActivity extends BaseActivity {

	@FieldOrdinal(R.id.about_btn_back)
	private ImageButton btn_back;

	@FieldOrdinal(R.id.listView)
	private ListView listView;

	private CloudResourceAdapter adapter;
	private VideoInfo videoInfo;
	private CloudDirectory directory;

	/**
	 * Collects matches across every recursive checkFile call; this class never clears it, so it
	 * holds the results of every scan this instance runs.
	 */
	private List<VideoInfo> list = new ArrayList<VideoInfo>();
	private String type = "1";
	private String parentPath = "";

	/**
	 * 递归查找扩展名匹配的文件并加入列表
	 * 
	 * @param file
	 * @param fileExt
	 * @return
	 */
	private List<VideoInfo> checkFile(File file,String[] fileExt) {
		// Directories recurse into each child, and the recursive return value can be ignored
		// because matches go straight into list. A null from listFiles, which the platform returns
		// for a directory it cannot read, is skipped.
		if (file.isDirectory()) {
			File[] files=file.listFiles();
			if(files != null){				
				for (int i=0;i<files.length;i++) {
					checkFile(files[i],fileExt);
				}
			}
		} else if (file.isFile()) {
			int startindex = file.getName().lastIndexOf(".");
			if(startindex > -1 && startindex < file.getName().length()){				
				// The suffix keeps the dot and is lowercased before comparing. For example,
				// "clip.MP4" gives index 4, postfix ".MP4", and the comparison uses ".mp4".
				// fileExt needs at least eight entries, because indexes 0 to 7 are read. Names
				// without a dot are ignored.
				String postfix = file.getName().substring(startindex,file.getName().length());
				if (postfix.toLowerCase().equals(fileExt[0]) || postfix.toLowerCase().equals(fileExt[1])
						|| postfix.toLowerCase().equals(fileExt[2]) || postfix.toLowerCase().equals(fileExt[3])
						|| postfix.toLowerCase().equals(fileExt[4]) || postfix.toLowerCase().equals(fileExt[5])
						|| postfix.toLowerCase().equals(fileExt[6]) || postfix.toLowerCase().equals(fileExt[7])) {
					videoInfo = new VideoInfo();
					videoInfo.setDisplayName(file.getName());
					videoInfo.setPath(file.getPath());
					list.add(videoInfo);
				} 
			}
		}
		return list;
	}

	private void getVideoInfoList(final String[] fileExt) {

		final ProgressDialog progressDialog = new LoadingDialog(this, "正在加载数据...");
		progressDialog.show();
		new AsyncTask<Void, Void, List<VideoInfo>>() {
			@Override
			protected List<VideoInfo> doInBackground(Void... params) {
				return checkFile(Environment.getExternalStorageDirectory(), fileExt);
			}

			@Override
			protected void onPostExecute(List<VideoInfo> videoInfoList) {
				adapter = new CloudResourceAdapter(getApplicationContext(),
						videoInfoList);
				listView.setAdapter(adapter);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	private void initView() {
		// Only type values ending in "1", "2" or "4" start a scan; any other value leaves the list
		// without an adapter.
		if (type.endsWith("1")) { // 视频
			getVideoInfoList(AppConfig.VIDEO_POSTFIX);

		} else if (type.endsWith("2")) { // 音频
			getVideoInfoList(AppConfig.MUSIC_POSTFIX);

		} else if (type.endsWith("4")) { // 文档
			getVideoInfoList(AppConfig.DOCUMENT_POSTFIX);
		}
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item also overwrites the videoInfo field, which checkFile last used
				// for its final match.
				videoInfo = (VideoInfo) (parent.getAdapter()
						.getItem(position));
				// 获取云文档当前的guid
				if (directory == null) {
					parentPath = "/";
				} else {
					parentPath = directory.getGuid();
				}
				// 上传文件
				try {
					// A NullPointerException from building or running the uploader is printed, and
					// the tap then does nothing more.
					FileUploader uploader = new FileUploader(
							VideoListActivity.this, parentPath);
					uploader.UploadFile(videoInfo.getPath());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Absent when the caller passed no directory; a null directory sends uploads to "/".
		directory = (CloudDirectory) intent.getSerializableExtra("directory");
		setContentView(R.layout.cloud_video_list);
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("本地文件列表");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("本地文件列表");
	}

}
