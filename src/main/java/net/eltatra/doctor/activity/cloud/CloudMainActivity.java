/*
 * Cloud storage screen with two tabs: the user's root folder listing and a paged resource search.
 * getCloudDirectoryList fetches the root's directories and resources in the background. If the
 * root is empty, it creates three default folders and fetches again. If the fetch fails, it shows
 * a listing of the local folder built by getList. The search tab loads its first page into the
 * static list behind a ResourceAdapter and adds a footer. Tapping the footer fetches the next page
 * and appends it to the same list, then posts pageLoaded or pageEnd to the handler, which widens
 * the adapter's count or marks the end. isMyCloud and isSearchCloud decide whether switching tabs
 * reloads, and the popup menu leads to upload or to folder creation through CreateDirTask.
 */
package net.eltatra.doctor.activity.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.CloudFileAdapter;
import net.eltatra.doctor.adapter.ResourceAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ApiResponse;
import net.eltatra.doctor.bean.CloudDirectory;
import net.eltatra.doctor.bean.CloudItem;
import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.CreateDirTask;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.SdCardHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.ItemPopupMenu;

public class CloudMainActivity extends BaseActivity implements View.OnClickListener,
		ItemPopupMenu.ItemClickListener {

	@FieldOrdinal(R.id.about_btn_back)
	private ImageButton back_img;

	@FieldOrdinal(R.id.my_cloud)
	private Button btn_myCloud;

	@FieldOrdinal(R.id.search_resource)
	private Button btn_searchResource;

	@FieldOrdinal(R.id.cloud_upload)
	private Button btn_cloudUpload;

	@FieldOrdinal(R.id.cloud_search)
	private Button btn_cloudSearch;

	@FieldOrdinal(R.id.listView)
	private ListView resource_ListView;

	/**
	 * True while the cloud tab shows. onResume reloads the directory listing only while this
	 * holds.
	 */
	private boolean isMyCloud = true;

	/**
	 * True while the search tab still needs its first page. It flips together with isMyCloud on
	 * each tab switch, so repeated taps on the same tab do not reload.
	 */
	private boolean isSearchCloud = true;

	private ItemPopupMenu popMenu;

	/** 加载显示更多 **/
	private View footerView;

	/** 资源列表 **/
	private static List<CloudResource> list;

	/**
	 * Built when the activity is constructed, using the user that is current at that moment.
	 */
	StorageApi provider = new StorageApiImpl(PrefsHelper.getInstance()
			.getCurrentUser());

	/**
	 * Local mirror root for the current user, handed to CloudFileAdapter.
	 */
	private File currentDir = null;

	/** 第一次页面加载 **/
	private int pageNum = 1;

	/**
	 * Rows per page, both requested from the server and added to the adapter's visible count per
	 * loaded page.
	 */
	private int pageSize = 5;

	private ResourceAdapter resourAdapter;

	/** 显示更多 **/
	private TextView moreTextView;

	/** 进度条 **/
	private LinearLayout loadProgressBar;

	/** 页面类型 **/
	private final int pageLoaded = 1;

	/** 页面结束 **/
	private final int pageEnd = 0;

	/**
	 * pageLoaded runs after a page has been appended to list. It grows the adapter's shown count by
	 * pageSize so the new rows appear. pageEnd leaves the footer in place and only changes its
	 * text.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// The Handler is made with the looper of the thread that constructs the activity, so
			// these view changes run on that thread.
			switch (msg.what) {

			case pageLoaded:
				// 改变adapter计数,并重新调用数据加载
				resourAdapter.setCountSize(resourAdapter.getCountSize()
						+ pageSize);
				resourAdapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);

				break;
			case pageEnd:
				moreTextView.setVisibility(View.VISIBLE);
				moreTextView.setText("\u6ca1\u7528\u66f4\u591a\u7684\u6570\u636e\u4e86");
				loadProgressBar.setVisibility(View.GONE);

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};

	};// -------------------处理消息结束
	private AlertDialog.Builder builder;

	/***
	 * 添加分页加载
	 */
	private void addPageMore() {
		// A new footer is inflated on each call. The views it holds replace the ones the handler
		// and the load-more task update.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		moreTextView = (TextView) footerView.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) footerView.findViewById(R.id.load_id);
		moreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// The next page number is derived from how many items are already loaded, a
				// short last page counting whole. For example, 10 items with pageSize 5 give
				// page 3, and 12 items give page 4.
				chageListView((list.size() + pageSize - 1) / pageSize + 1, pageSize);

			}
		});
		resource_ListView.addFooterView(footerView);
	}

	/***
	 * 加载数据进行重新加载数据
	 * 
	 * @param num
	 * @param size
	 */
	private void chageListView(int num, int size) {
		// Forwards to loadMoreSearchResources, which does the fetch and appending.
		loadMoreSearchResources(num, size);
	}

	private void initView() {

		back_img.setOnClickListener(this);
		btn_myCloud.setOnClickListener(this);
		btn_searchResource.setOnClickListener(this);
		btn_cloudSearch.setOnClickListener(this);
		btn_cloudUpload.setOnClickListener(this);
		// The search button appears only on the search tab.
		btn_cloudSearch.setVisibility(View.GONE);
		currentDir = new File(SdCardHelper.getCloudStorageHome(),
				PrefsHelper.getInstance().getCurrentUser());
		getCloudDirectoryList();

	}

	private void getCloudDirectoryList() {
		// Each call shows its own loading dialog, dismissed when its task ends.
		final ProgressDialog progressDialog = new LoadingDialog(
				CloudMainActivity.this, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
		progressDialog.show();
		new AsyncTask<Void, Void, List<CloudItem>>() {

			@Override
			protected List<CloudItem> doInBackground(Void... params) {

				// A listing that does not come back (a null reply ends in NullPointerException)
				// returns null, so that onPostExecute falls back to the local copy.
				List<CloudItem> result = null;
				try {
					result = new ArrayList<CloudItem>();

					List<CloudDirectory> folderList = provider
							.getSubDirectories("/").getDirectories();
					if (folderList != null && folderList.size() > 0) {
						result.addAll(folderList);
					}
					List<CloudResource> fileList = provider
							.getResourcesByDir("/").getResources();
					if (fileList != null && fileList.size() > 0) {
						result.addAll(fileList);
					}
					// An empty root gets three default folders. The result stays empty, so
					// onPostExecute calls this method again and that second pass lists the new
					// folders.
					if (result.size() <= 0) {
						provider.createDirectory("/", "\u89c6\u9891");
						provider.createDirectory("/", "\u6587\u6863");
						provider.createDirectory("/", "\u56fe\u7247");
						Toast.makeText(getApplicationContext(),
								"-------------", Toast.LENGTH_LONG).show();
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
					result = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<CloudItem> result) {

				try {
					// A null result throws here and lands in the catch, which shows a toast and
					// the local listing.
					if (result.size() > 0) {
						CloudFileAdapter adapter = new CloudFileAdapter(result,
								CloudMainActivity.this, currentDir);
						resource_ListView.setAdapter(adapter);


					} else {
						getCloudDirectoryList();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u8d85\u65f6",
							Toast.LENGTH_LONG).show();
					CloudFileAdapter adapter = new CloudFileAdapter(getList(),
							CloudMainActivity.this, currentDir);
					resource_ListView.setAdapter(adapter);
				}
				try {
					// Dismissal has its own try so a dialog that can no longer be dismissed does
					// not undo the adapter already set.
					progressDialog.dismiss();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}.execute();

	}

	/**
	 * Runs a dir command, skips five output lines and joins the first two tokens of the sixth. It
	 * yields null if fewer than six lines come back, or if the sixth has fewer than two tokens
	 * (nextToken throws and the catch sets null).
	 */
	public static String getFileCreateDate(File file) {
		String strDate = null;
		try {
			Process process = Runtime.getRuntime().exec(
					"cmd.exe /c dir " + file.getAbsolutePath() + " /tc");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = null;

			// 跳过前五行,取第六行
			for (int i = 0; i < 5; i++)
				reader.readLine();
			line = reader.readLine();
			if (line != null) {
				StringTokenizer token = new StringTokenizer(line);
				strDate = token.nextToken().concat(token.nextToken());
			}
			reader.close();

		} catch (Exception e) {
			strDate = null;
		}
		return strDate;
	}

	private void getSearchResourceList(int num, int size) {
		final ProgressDialog progressDialog = new LoadingDialog(
				CloudMainActivity.this, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
		progressDialog.show();
		new AsyncTask<Void, Void, List<CloudResource>>() {

			@Override
			protected List<CloudResource> doInBackground(Void... params) {
				try {

					// The page is stored straight into the static list, so it is both the first
					// page shown and the base that the footer's page arithmetic counts. On an
					// exception the list keeps its earlier value.
					list = provider.searchResources("", num, size)
							.getResources();


				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<CloudResource> result) {
				try {
					if (result.size() > 0) {
						// The footer is added before setAdapter, the order older ListView versions
						// require for footer views.
						addPageMore();
						resourAdapter = new ResourceAdapter(
								CloudMainActivity.this, result, "1");

						resource_ListView.setAdapter(resourAdapter);

					} else {
						Toast.makeText(getApplicationContext(), "\u6682\u65e0\u6570\u636e",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u8d85\u65f6",
							Toast.LENGTH_LONG).show();
				}
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

	private void loadMoreSearchResources(int num, int size) {
		new AsyncTask<Void, Void, List<CloudResource>>() {

			@Override
			protected List<CloudResource> doInBackground(Void... params) {
				List<CloudResource> result = null;
				try {
					// Any exception is swallowed and the result stays null, which onPostExecute
					// treats as a failed page.
					result = provider.searchResources(" ", num, size)
							.getResources();

				} catch (Exception e) {

				}
				return result;
			}

			@Override
			protected void onPostExecute(List<CloudResource> result) {
				try {
					// A null result from a failed page request goes to the catch, which shows
					// 'more' again so the page can be asked for anew.
					if (result.size() > 0) {

						for (CloudResource onEntity : result) {
							// New items go into the shared list the adapter already holds. They
							// stay hidden until the handler raises the adapter's count by
							// pageSize.
							list.add(onEntity);
						}
						Message msge = handler.obtainMessage(pageLoaded);
						handler.sendMessage(msge);

					} else {
						// An empty page marks the end: the footer stays but its text changes, and
						// a later tap asks again.
						Message msge = handler.obtainMessage(pageEnd);
						handler.sendMessage(msge);
					}

				} catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u8d85\u65f6",
							Toast.LENGTH_LONG).show();
					// Restores the footer's 'more' text so the failed page can be retried.
					moreTextView.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.GONE);
				}
			}
		}.execute();

	}

	public void createDirectory(String parentPath, final String name) {

		// Built with the parent path, the folder name and the current user, and run through
		// TaskExecutor. The result comes back in the handler below.
		CreateDirTask createTask = new CreateDirTask(parentPath, name,
				PrefsHelper.getInstance().getCurrentUser());
		createTask
				.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ApiResponse>() {
					@Override
					public void handle(ApiResponse result) {
						// The folder is created remotely only on status 200 (no reply creates
						// nothing). The local mirror folder is made only when the response message
						// is not blank, but the list is reloaded either way.
						if (result != null && result.getStatus() == 200) {
							if (StringUtils.isNotBlank(result.getMessage())) {
								File file = new File(
										SdCardHelper.getCloudStorageHome(),
										PrefsHelper.getInstance()
												.getCurrentUser() + "/" + name);
								// mkdirs is called only when the folder is absent, so an existing
								// mirror folder is left as is.
								if (!file.exists()) {
									file.mkdirs();
								}
							}
							getCloudDirectoryList();
						}
					}
				});
		TaskExecutor.execute(createTask);
	}

	/**
	 * Builds the offline listing from AppConfig.RESOURCE_PATH plus the current user. Plain files
	 * become CloudResource entries with name, modification time and size, and other entries become
	 * CloudDirectory. The list is empty when storage is not mounted, or when the folder is missing
	 * (listFiles returns null and the NullPointerException is caught).
	 */
	public List<CloudItem> getList() {
		List<CloudItem> result = new ArrayList<>();
		String path = "";

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = AppConfig.RESOURCE_PATH + "/"
					+ PrefsHelper.getInstance().getCurrentUser();
			File pathFile = new File(path);
			try {
				if (pathFile.listFiles().length > 0) {
					for (File file : pathFile.listFiles()) {
						if (file.isFile()) {
							CloudResource fileItem = new CloudResource();
							fileItem.setResourceTitle(file.getName());
							fileItem.setResourceUploadTime(file.lastModified());
							fileItem.setResourceSize(file.length());
							result.add(fileItem);
						} else {
							CloudDirectory folderItem = new CloudDirectory();
							folderItem.setName(file.getName());
							folderItem.setCreateAt(file.lastModified());
							result.add(folderItem);
						}

					}
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.about_btn_back:
			finish();
			break;
		case R.id.my_cloud:
			btn_cloudUpload.setVisibility(View.VISIBLE);
			btn_cloudSearch.setVisibility(View.GONE);
			btn_myCloud.setBackgroundResource(R.drawable.cloud_topbg_red);
			btn_searchResource
					.setBackgroundResource(R.drawable.cloud_topbg_white);
			btn_myCloud.setText("\u6211\u7684\u4e91\u76d8");
			btn_myCloud.setTextColor(Color.WHITE);
			btn_searchResource.setTextColor(Color.parseColor("#25bfd7"));
			btn_searchResource.setText("\u627e\u8d44\u6e90");
			// Reloads only when coming from the search tab, and drops the search footer so the
			// folder list shows none.
			if (!isMyCloud) {
				isMyCloud = true;
				isSearchCloud = true;
				getCloudDirectoryList();
				resource_ListView.removeFooterView(footerView);
			}
			break;
		case R.id.search_resource:
			btn_cloudSearch.setVisibility(View.VISIBLE);
			btn_myCloud
					.setBackgroundResource(R.drawable.cloud_topbg_white);
			btn_searchResource
					.setBackgroundResource(R.drawable.cloud_topbg_red);
			btn_myCloud.setText("\u6211\u7684\u4e91\u76d8");
			btn_searchResource.setText("\u627e\u8d44\u6e90");
			btn_searchResource.setTextColor(Color.WHITE);
			btn_myCloud.setTextColor(Color.parseColor("#25bfd7"));
			btn_cloudUpload.setVisibility(View.GONE);
			// The first search page loads only once per switch from the cloud tab, always as page
			// pageNum.
			if (isSearchCloud) {
				isMyCloud = false;
				isSearchCloud = false;
				getSearchResourceList(pageNum, pageSize);
			}

			break;
		case R.id.cloud_search:
			intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.cloud_upload:

			// The upload and new-folder menu opens anchored below the upload button.
			popMenu.showAsDropDown(v);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_main);
		initView();

		popMenu = new ItemPopupMenu(this);
		popMenu.addItems(new String[] { "\u4e0a\u4f20", "\u65b0\u5efa" });
		popMenu.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(int position) {
		Intent intent;
		switch (position) {
		case 0:

			intent = new Intent();
			intent.setClass(getApplicationContext(), FileTypeActivity.class);

			startActivity(intent);

			break;

		case 1:

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.cloud_filename_edit,
					null);
			final EditText input_FileName = (EditText) view
					.findViewById(R.id.editText);
			builder = new AlertDialog.Builder(this);
			builder.setTitle("\u521b\u5efa\u6587\u4ef6\u5939");
			builder.setView(view);
			// Not cancelable, so only the two buttons close the dialog.
			builder.setCancelable(false);
			builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Creates the typed name under the root. createDirectory reloads the listing
					// only when the server answers with status 200.
					createDirectory("/", input_FileName.getText().toString());

				}
			});

			builder.show();

			break;

		default:

			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("\u4e91\u76d8");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("\u4e91\u76d8");
		// Also runs on first start, in addition to the load that initView already began.
		if (isMyCloud)// 查看我的云盘是否有变化
			getCloudDirectoryList();

	}

}
