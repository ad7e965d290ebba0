/*
 * Shows a grid of cloud file categories and starts the matching screen for the tapped cell,
 * passing along the current cloud directory. Images and arbitrary files picked in other activities
 * come back through onActivityResult and are each handed to a new FileUploader. The upload target
 * is the directory's guid, or "/" when the activity was started without a "directory" extra. The
 * directory, parentPath and dataList fields are shared between the click handlers and the result
 * handler.
 */
package net.eltatra.doctor.activity.cloud;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.image.SignleAlbumActivity;
import net.eltatra.doctor.adapter.CloudGridAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.CloudDirectory;
import net.eltatra.doctor.bean.VideoInfo;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.FileUploader;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.SdCardHelper;

public class FileTypeActivity extends BaseActivity {



    @FieldOrdinal(R.id.gridview)
    private GridView gridView;

    @FieldOrdinal(R.id.about_btn_back)
    private ImageButton back_img;


	private final String IMAGE_TYPE = "image/*";
	/**
	 * The two request codes must stay distinct, because onActivityResult uses them to tell the
	 * image picker's result from the file chooser's result.
	 */
	private final int IMAGE_CODE = 0;
    private final int FILE_SELECT_CODE = 1;

	/**
	 * Returns a new list holding every entry that does not contain "default". For example,
	 * ["camera_default", "/a/b.jpg"] gives ["/a/b.jpg"]. In this activity dataList only ever
	 * receives "camera_default", so the album screen is sent an empty list.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> nativeList) {
		ArrayList<String> newList = new ArrayList<String>();
		for (String str : nativeList) {
			if (!str.contains("default")) {
				newList.add(str);
			}
		}
		return newList;
	}

	/**
	 * Must run after setContentView, since it wires the injected grid and back button and installs
	 * CloudGridAdapter as the grid's data source.
	 */
	private void initView() {
		gridView.setAdapter(new CloudGridAdapter(this));
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileTypeActivity.this.finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = null;
				Bundle bundle = null;
                // Positions must match the cell order of CloudGridAdapter. 0 opens the album
                // picker for a result. 1, 2 and 4 open VideoListActivity with that number as the
                // "type" extra. 3 opens PhoneBookActivity. 5 opens the system file chooser. Any
                // other position does nothing.
                switch (position) {
                    case 0:
                        it = new Intent(FileTypeActivity.this, SignleAlbumActivity.class);
                        bundle = new Bundle();
                        bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
                        it.putExtras(bundle);
                        startActivityForResult(it, IMAGE_CODE);
                        break;
                    case 1:
                        it = new Intent();
                        it.setClass(getApplicationContext(), VideoListActivity.class);
                        it.putExtra("directory", directory);
                        it.putExtra("type", "1");
                        startActivity(it);
                        break;
                    case 2:
                        it = new Intent();
                        it.setClass(getApplicationContext(), VideoListActivity.class);
                        it.putExtra("directory", directory);
                        it.putExtra("type", "2");
                        startActivity(it);
                        break;
                    case 3:
                        it = new Intent();
                        it.setClass(getApplicationContext(), PhoneBookActivity.class);
                        it.putExtra("directory", directory);
                        it.putExtra("type", "3");
                        startActivity(it);
                        break;
                    case 4:
                        it = new Intent();
                        it.setClass(getApplicationContext(), VideoListActivity.class);
                        it.putExtra("directory", directory);
                        it.putExtra("type", "4");
                        startActivity(it);
                        break;
                    case 5: //文件
                        showFileChooser();
                        break;
                    default:
                        break;
                }
			}
		});
	}

    /**
     * 文件选择
     */
    private void showFileChooser() {
        // Any MIME type is accepted, and CATEGORY_OPENABLE restricts the offer to content that can
        // be opened as a stream. The picked Uri comes back under FILE_SELECT_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // 设置类型，我这里是任意类型，任意后缀的可以这样写。
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "请选择一个要上传的文件"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "请安装文件管理器",
                    Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed picks are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			String fileName = null;
			if (requestCode == IMAGE_CODE) {
				try {
				// The album screen returns the chosen local paths in its "dataList" extra. Any
				// exception while reading or uploading them is swallowed, so a bad result ends
				// silently.
				ArrayList<String> nativeList = (ArrayList<String>) intent.getExtras().getSerializable("dataList");
				if (nativeList != null) {
					for (String nativePath : nativeList) {
						// AppConfig.DOWNLOAD_PATH is a shared static, so after the loop it holds
						// the last uploaded path. A separate FileUploader is built for each
						// selected image.
						AppConfig.DOWNLOAD_PATH = nativePath;
						if (directory == null) {
							parentPath = "/";
						} else {
							parentPath = directory.getGuid();
						}
						FileUploader fileUploader = new FileUploader(this, parentPath);
						fileUploader.UploadFile(AppConfig.DOWNLOAD_PATH);
					}
				}
				} catch (Exception e) {}
			}
            if (requestCode == FILE_SELECT_CODE) {
                Uri originalUri = intent.getData();
                // The content Uri is turned into a filesystem path by SdCardHelper before upload.
                // The path is logged and then uploaded into the same parent as images.
                String url = SdCardHelper.getPath(getApplicationContext(), originalUri);
                LogUtils.i("ht", "url" + url);
                fileName = url.substring(url.lastIndexOf("/") + 1);
                if (directory == null) {
                    parentPath = "/";
                } else {
                    parentPath = directory.getGuid();
                }
                FileUploader fileUploader = new FileUploader(this,
                        parentPath);
				fileUploader.UploadFile(url);
            }
		}
	}

	StorageApi provider = new StorageApiImpl(PrefsHelper.getInstance().getCurrentUser());
	/**
	 * Read from the launching intent in onCreate. When it is null, uploads and child screens use
	 * the root "/".
	 */
	private CloudDirectory directory;
    /**
     * Recomputed right before each upload, so it always reflects the current directory.
     */
    private String parentPath = "";
	private ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Static, so the list outlives any single instance of this activity.
     */
    public static List<VideoInfo> allVideoList = new ArrayList<VideoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placeholder entry; getIntentArrayList strips it before the list is passed to the album
		// screen.
		dataList.add("camera_default");
		setContentView(R.layout.cloud_file_type);
		directory = (CloudDirectory) getIntent().getSerializableExtra("directory");
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name, so the analytics library
		// can time this screen.
		MobclickAgent.onPageEnd("文件类型");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("文件类型");//统计页面。
	}
}
