/*
 * Lets the user drill down through groups of expressions and save the text passed in as
 * "expression" into the group shown. Each screen lists the local type-1 entries of the group
 * passed in. Tapping a row opens another instance of this screen one level deeper, carrying the
 * same text. The add button saves the text through SaveExpressionTask, stores the returned copy
 * locally and finishes with result 12. Every parent screen that receives 12 in onActivityResult
 * also returns 12 and finishes, so the whole stack of nested pickers closes at once.
 */
package net.eltatra.doctor.activity.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.database.DoctorDbo;
import net.eltatra.doctor.entity.Expression;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.SaveExpressionTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;

public class ExpressionGroupPicker extends BaseActivity {
	
	@ControlInjection(R.id.lv_expression_group)
	private ListView listView;
	
	/**
	 * Text to save and id of the group shown; both keep these defaults when the intent has no
	 * extras, which leaves the list empty.
	 */
	private String expression="";
	private Integer group=0;
	private List<Expression> groupList=new ArrayList<Expression>();
	private DoctorDbo doctorDbo=new DoctorDbo(this);
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.common_activity_expression_group_picker);
		
		if(getIntent().getExtras()!=null){
		expression=getIntent().getExtras().getString("expression");
		// getInt yields 0 when "group" is absent, so a bundle carrying only the text lists group
		// 0.
		group=getIntent().getExtras().getInt("group");
		groupList.addAll(doctorDbo.findExpressionsByGroupAndType(group,1));
		}
		
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view=LayoutInflater.from(ExpressionGroupPicker.this).inflate(R.layout.item_select_list_two, null);
				TextView textView=(TextView) view.findViewById(R.id.textView1);
				textView.setText(groupList.get(position).getContent());
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return groupList.get(position);
			}

			@Override
			public int getCount() {
				return groupList.size();
			}
		});
		
		ImageView addButton=(ImageView) findViewById(R.id.expression_group_select);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Expression exp=new Expression();
				exp.setContent(expression);
				exp.setGroup(group);
				// Saved with type 0, while rows here are queried with type 1, so the new entry
				// does not show up among the group rows.
				exp.setType(0);
				SaveExpressionTask task=new SaveExpressionTask();
				task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
					
					@Override
					public void handle() {
						
					}
				});
				task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Expression>() {

					@Override
					public void handle(Expression result) {
						// When the task yields null, nothing is stored locally and no toast
						// appears, but the screen still returns 12 and closes.
						if(result!=null){
							//将服务器返回的表情内容(包括相应的接口ID)保存到本地
							try {
								doctorDbo.insertExpression(result);
								Toast.makeText(ExpressionGroupPicker.this, "添加成功", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
									
						}
						// Result code 12 is what a parent instance's onActivityResult waits for
						// before closing itself too.
						Intent intent = new Intent(ExpressionGroupPicker.this, ExpressionGroupPicker.class); 
						ExpressionGroupPicker.this.setResult(12, intent);
						ExpressionGroupPicker.this.finish();
					}
				});
				AsyncTaskUtils.execute(task, exp);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Expression sExpression=groupList.get(position);
				Intent intent=IntentManager.createIntent(ExpressionGroupPicker.this, ExpressionGroupPicker.class);
				intent.putExtra("expression", expression);
				// The tapped row's own id becomes the group for the child screen, which then lists
				// the entries whose group is that id.
				intent.putExtra("group",sExpression.getId());
				ExpressionGroupPicker.this.startActivityForResult(intent, 12);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==12){
			Intent intent = new Intent(this, ExpressionGroupPicker.class); 
			this.setResult(12, intent);
			ExpressionGroupPicker.this.finish();
		}
		
	}
	
}
