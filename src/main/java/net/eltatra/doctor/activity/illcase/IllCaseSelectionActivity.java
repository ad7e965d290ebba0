/*
 * Lets the user pick cases from a list and returns the picks as JSON. onCreate loads the cases
 * with LoadIllCasePageTask and passes them, together with the shared map, to
 * IllCaseSelectionAdapter. The OK button turns that map into JSON with Gson and finishes with
 * RESULT_OK.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.IllCaseSelectionAdapter;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.request.LoadIllCasePageTask;
import net.eltatra.doctor.util2.TaskExecutor;

public class IllCaseSelectionActivity extends Activity implements View.OnClickListener{

	private Button illcase_selection_ok ;
	/**
	 * The activity never adds to this map itself but hands it to the adapter, and onClick only
	 * returns a result when the map holds at least one entry.
	 */
	private HashMap<Object, Object> map = new HashMap<Object, Object>();
	
	
	/**
	 * Launch helper, and the caller receives the ids extra in onActivityResult under the
	 * requestCode it passes here.
	 */
	public static void startActivityForResult(Activity activity,int requestCode){
		Intent i = new Intent();
		i.setClass(activity, IllCaseSelectionActivity.class);
		activity.startActivityForResult(i, requestCode);
	}
	
	@Override
	public void onClick(View arg0) {
		if(map!=null && map.size()>0){
			Gson gson = new Gson();
			String str = gson.toJson(map);
			Intent i = new Intent();
			i.putExtra("ids", str);
			Log.e("requestCode", "ids="+str);
			setResult(RESULT_OK, i);
			finish();
		}
		else{
			Toast.makeText(this, "选择一个病历", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_selection);
		final ListView listView = (ListView) findViewById(R.id.illcase_selection_list);
		illcase_selection_ok = (Button) findViewById(R.id.illcase_selection_ok) ;
		illcase_selection_ok.setOnClickListener(this);
		LoadIllCasePageTask illCaseListTask = new LoadIllCasePageTask();
      	illCaseListTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<IllCaseInfo>>() {

			@Override
			public void handle(List<IllCaseInfo> result) {
				// A null result leaves the list empty, and the OK button then keeps showing the
				// pick-a-case toast.
				if (result != null) {
					
					IllCaseSelectionAdapter adapter = new IllCaseSelectionAdapter(IllCaseSelectionActivity.this, result,map);

					
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				 }
			}

		});
		
		// The task gets an empty IllCaseInfoDao array as its only argument.
		TaskExecutor.execute(illCaseListTask , new IllCaseInfoDao[0]);
	}

}
