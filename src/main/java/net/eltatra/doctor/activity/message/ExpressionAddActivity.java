/*
 * Lets the user type a new expression and save it for the group passed in the launching intent. It
 * also lists expression types with their counts, read from the local "expression" data. onCreate
 * reads the group extra, binds the views and click handlers in initView, then loads rows from
 * PublicDataDbHelper into TypeAdapter. Saving builds an Expression of type 0 and runs
 * SaveExpressionTask through AsyncTaskUtils. When the task completes, a non-null returned
 * expression is stored through DoctorDbo, and then the screen closes.
 */
package net.eltatra.doctor.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.database.DoctorDbo;
import net.eltatra.doctor.database.PublicDataDbHelper;
import net.eltatra.doctor.entity.Expression;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.SaveExpressionTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;

public class ExpressionAddActivity extends BaseActivity {

	/**
	 * Replaced in onCreate by the rows from getTypeExpression; the adapter reads each map by the
	 * keys "type" and "count".
	 */
	private List<HashMap<String, String>> types = new ArrayList<HashMap<String, String>>();

	private ListView mListView;

	private PublicDataDbHelper datahelper;

	private String type;

	private EditText mCustomEditText;

	/**
	 * Stays null when the intent carries no extras, whereas the type 1 screen falls back to 0.
	 */
	private Integer group;
	
	private DoctorDbo doctorDbo = new DoctorDbo(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_expressionadd);

		if(getIntent() != null && getIntent().getExtras() != null){
			group = getIntent().getExtras().getInt("group");
		}
		mCustomEditText = (EditText) findViewById(R.id.ed_expression1);


		// Runs after setContentView because it looks up views in that layout and attaches their
		// listeners.
		initView();
		type = getIntent().getStringExtra("type");
		TypeAdapter adapter = new TypeAdapter(this);
		datahelper = new PublicDataDbHelper(this, "expression");
		types = datahelper.getTypeExpression();
		// Hands the list to the adapter before setAdapter, so getCount never reads a null list.
		adapter.addData(types);
		mListView.setAdapter(adapter);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_usefulExpression);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpressionAddActivity.this.finish();
			}
		});

		findViewById(R.id.expression_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String expression = mCustomEditText.getText().toString();
				// Only an empty field is rejected; text of two spaces has length 2 and is saved as
				// is.
				if(expression.length() > 0){
					final Expression exps = new Expression();
					exps.setContent(expression);
					exps.setGroup(group);
					// Type 0 marks an expression added from this screen;
					// ExpressionVarityAddActivity saves the same entity with type 1.
					exps.setType(0);
					SaveExpressionTask task = new SaveExpressionTask();
					task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
						@Override
						public void handle() {
						}
					});
					task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Expression>() {
						@Override
						public void handle(Expression result) {
							// A null result skips the local insert, but the screen closes either
							// way, so a failed save leaves no local copy.
							if(result != null){
								doctorDbo.insertExpression(result);
							}
							ExpressionAddActivity.this.finish();
						}
					});
					AsyncTaskUtils.execute(task,exps);
				}else{
					Toast.makeText(ExpressionAddActivity.this,"输入内容不为空",Toast.LENGTH_LONG).show();
				}

			}
		});

		findViewById(R.id.tv_word_bank).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class TypeAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<HashMap<String, String>> types;

		public TypeAdapter(Context mContext) {
			mInflater = LayoutInflater.from(mContext);
		}

		public void addData(List<HashMap<String, String>> types) {
			this.types = types;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call rather than using convertView, then fills both text
			// views from the map at this position.
			View view = mInflater.inflate(R.layout.item_expression_type, null);
			TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
			TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
			tv_type.setText(types.get(position).get("type"));
			tv_count.setText(types.get(position).get("count"));
			return view;
		}

	}

}
