/*
 * Searches cloud resources by keyword and shows the hits in a list. A tap on the search button
 * trims the typed text and passes it to getSearchResourceList. That method shows a loading dialog
 * and runs the query off the UI thread through the StorageApi built for the current user. Back on
 * the UI thread it either installs a new ResourceAdapter or shows a toast. Page start and end are
 * reported to MobclickAgent in onResume and onPause.
 */
package net.eltatra.doctor.activity.cloud;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.ResourceAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.PrefsHelper;

public class SearchActivity extends BaseActivity {
	
	@FieldOrdinal(R.id.about_btn_back)
	private ImageButton btn_back;

	@FieldOrdinal(R.id.cloud_input)
	private EditText inputEdit;
	
	@FieldOrdinal(R.id.btn_search)
	private Button btn_Search;

	@FieldOrdinal(R.id.listView)
	private ListView listView;

	private ResourceAdapter resourAdapter;

	/**
	 * Built once per activity object, with the current user as PrefsHelper reports it when the
	 * object is created.
	 */
	StorageApi provider = new StorageApiImpl(PrefsHelper.getInstance()
			.getCurrentUser());

	private void getSearchResourceList(final String keyWord) {
		final ProgressDialog progressDialog = new LoadingDialog(this, "正在加载数据...");
		progressDialog.show();
		new AsyncTask<Void, Void, List<CloudResource>>() {
			@Override
			protected List<CloudResource> doInBackground(Void... params) {
				List<CloudResource> searchResourceList = null;
				try {
					searchResourceList = provider.searchResources(keyWord,1, 10)
							.getResources();
					
				} catch (Exception e1) {
					// a failed search leaves the list null
				}

				// Stays null when searchResources or getResources threw; onPostExecute handles
				// that case through its catch.
				return searchResourceList;
			}

			@Override
			protected void onPostExecute(List<CloudResource> searchResourceList) {
				try {
					// A null list makes size() throw, so a failed search ends in the catch below,
					// which dismisses the dialog and shows the timeout toast. An empty list shows
					// the no-data toast instead. Each successful search replaces the adapter
					// rather than adding to it.
					if(searchResourceList.size() > 0){
						resourAdapter = new ResourceAdapter(SearchActivity.this,
								searchResourceList, "2");
						listView.setAdapter(resourAdapter);				
					} else {
						Toast.makeText(getApplicationContext(), "暂无数据",Toast.LENGTH_LONG).show();
					}

					progressDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络超时", Toast.LENGTH_LONG).show();

				}
			}

		}.execute();

	}

	private void initView(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input that is empty after trimming is still sent as the keyword.
				getSearchResourceList(inputEdit.getText().toString().trim());
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_search);
		initView();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索");
	}

}
