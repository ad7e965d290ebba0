/*
 * Shows the contents of one cloud directory, received as the "directory" extra: its subdirectories
 * followed by its resources, fetched on an AsyncTask and shown through CloudFileAdapter. The
 * upload button opens a two-item popup menu. Item 0 hands the directory to FileTypeActivity, and
 * item 1 asks for a name and creates a subfolder, after which the list reloads. An image returned
 * to onActivityResult is uploaded into the directory with FileUploader. The listing is fetched
 * from initView and again in every onResume, so a first launch fetches it twice.
 */
package net.eltatra.doctor.activity.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.CloudFileAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.CloudDirectory;
import net.eltatra.doctor.bean.CloudItem;
import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.FileUploader;
import net.eltatra.doctor.widget.ItemPopupMenu;

public class FileListActivity extends BaseActivity implements View.OnClickListener, ItemPopupMenu.ItemClickListener {

	/**
	 * Bound to the current user from PrefsHelper when the activity is constructed; every listing
	 * and folder-creation call goes through it.
	 */
	StorageApi provider = new StorageApiImpl(PrefsHelper.getInstance()
			.getCurrentUser());

	public FileListActivity() {

	}

	@FieldOrdinal(R.id.listView)
	private ListView listView;
	@FieldOrdinal(R.id.cloud_upload)
	private Button btn_cloudUpload;
	@FieldOrdinal(R.id.cloud_search)
	private Button btn_cloudSearch;
	@FieldOrdinal(R.id.cloud_empty_tip)
	private LinearLayout tipLayout;
	private Dialog dialog;
	/** 弹出框 */
	private ItemPopupMenu popMenu;

	/**
	 * Set from the intent in onCreate before initView runs; its guid keys every load, create and
	 * upload in this screen.
	 */
	private CloudDirectory directory;

	/**
	 * Calls createDirectory off the main thread. A non-blank result counts as success and reloads
	 * the current directory, while a null or blank result leaves the list as it is.
	 */
	private void createCloudDirectory(final String directoryId,
			final String fileName) {
		AsyncTask<Void, Void, String> createTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return provider.createDirectory(directoryId, fileName);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (StringUtils.isNotBlank(result)) {
						getCloudDirectoryListByDirectoryId(directory.getGuid());
					}

				} catch (Exception e) {

				}
			}

		};

		createTask.execute();
	}

	/**
	 * Shows a loading dialog and collects the directories and then the resources of directoryId
	 * into one list, so folders come before files in the adapter.
	 */
	private void getCloudDirectoryListByDirectoryId(final String directoryId) {
		final ProgressDialog progressDialog = new LoadingDialog(this, "正在加载数据...");
		progressDialog.show();
		AsyncTask<Void, Void, List<CloudItem>> getTask = new AsyncTask<Void, Void, List<CloudItem>>() {

			@Override
			protected List<CloudItem> doInBackground(Void... params) {
				List<CloudItem> data = null;
				try {
					// The list exists before any remote call, so an exception still returns a
					// non-null list. It holds whatever was gathered before the failure, for
					// example only the directories if the resource call throws.
					data = new ArrayList<>();
					final List<CloudDirectory> directories = provider
							.getSubDirectories(directoryId).getDirectories();
					if (directories != null && directories.size() > 0) {
						data.addAll(directories);
					}

					final List<CloudResource> resources = provider
							.getResourcesByDir(directoryId).getResources();
					if (resources != null && resources.size() > 0) {
						data.addAll(resources);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(List<CloudItem> result) {
				// An empty result shows the empty-folder tip instead of leaving a blank list.
				if (result.size() > 0) {
					tipLayout.setVisibility(View.GONE);
				} else {
					tipLayout.setVisibility(View.VISIBLE);
				}
				try {
					// currentDir is passed so the adapter can relate items to the local folder for
					// this directory.
					CloudFileAdapter adapter = new CloudFileAdapter(result, FileListActivity.this,
							currentDir);
					listView.setAdapter(adapter);
					progressDialog.dismiss();
				} catch (Exception e) {

				}
			}

		};

		getTask.execute();
	}

	@FieldOrdinal(R.id.about_btn_back)
	private ImageButton btn_back;

	@FieldOrdinal(R.id.about_title)
	private TextView title_tView;

	private void initView() {
		title_tView.setText(directory.getName());

		btn_cloudSearch.setOnClickListener(this);
		btn_cloudUpload.setOnClickListener(this);

		getCloudDirectoryListByDirectoryId(directory.getGuid());

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FileListActivity.this.finish();
			}
		});
	}

	private final String IMAGE_TYPE = "image/*";
	/**
	 * The request code that onActivityResult compares against to recognise a picked image.
	 */
	private final int IMAGE_CODE = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			// Reads the picked image's file path from the MediaStore DATA column and keeps it in
			// the shared AppConfig.DOWNLOAD_PATH. It then uploads that file into this directory.
			if (requestCode == IMAGE_CODE) {
				try {
					Uri uri = intent.getData();
					// This decode can throw IOException, which is what the catch below turns into
					// a toast.
					MediaStore.Images.Media.getBitmap(contentResolver, uri);
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// Moves to the single row for this uri, so the DATA column can be read.
					cursor.moveToFirst();
					AppConfig.DOWNLOAD_PATH = cursor.getString(column_index);
					new FileUploader(this, directory.getGuid())
							.UploadFile(AppConfig.DOWNLOAD_PATH);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private AlertDialog.Builder builder;

	public String fileNameString = "文件";

	/**
	 * Only the upload button is matched; any other id, including the search button's, falls
	 * through with no action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cloud_upload:
			popMenu.showAsDropDown(v);
			break;
		}
	};

	/**
	 * Local folder for this directory: the "location" extra plus "/" plus the directory name, e.g.
	 * "/sdcard/docs" and "Reports" give "/sdcard/docs/Reports".
	 */
	private File currentDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// directory and currentDir must be set before initView, which reads the directory name and
		// guid at once.
		directory = (CloudDirectory) intent.getSerializableExtra("directory");
		currentDir = new File(intent.getStringExtra("location") + "/"
				+ directory.getName());

		setContentView(R.layout.cloud_file_list);
		initView();
		popMenu = new ItemPopupMenu(this);
		// The order fixes the indices that onItemClick switches on: 0 is upload and 1 is new
		// folder.
		popMenu.addItems(new String[] { "上传", "新建" });
		popMenu.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(int item) {
		switch (item) {
		case 1:
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.cloud_filename_edit, null);
			final EditText input_FileName = (EditText) layout
					.findViewById(R.id.editText);
			builder = new AlertDialog.Builder(this);
			builder.setTitle("创建文件夹");
			builder.setView(layout);
			builder.setCancelable(true);
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The typed text is sent unchanged, and the new folder is created
							// under the directory now shown.
							createCloudDirectory(directory.getGuid(),
									input_FileName.getText().toString());
						}
					});
			builder.show();
			break;
		case 0:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), FileTypeActivity.class);
			// The same directory is passed so FileTypeActivity knows where uploads go.
			intent.putExtra("directory", directory);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page span that onResume opens.
		MobclickAgent.onPageEnd("文件列表");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("文件列表");
		// Reloading here refreshes the list after returning from FileTypeActivity or another
		// screen.
		getCloudDirectoryListByDirectoryId(directory.getGuid());
	}
}
