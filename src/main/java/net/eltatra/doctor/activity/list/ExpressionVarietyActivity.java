/*
 * Browses common phrases stored through ExpressionDao as a tree of groups. Each screen lists the
 * entries of the group given in the "group" extra, or group 0 when none is given, and reloads them
 * in onStart so additions made in other screens show on return. Tapping a folder entry opens
 * another instance of this activity for that group. A phrase tapped at any depth travels back up
 * as the "expression" extra through each onActivityResult and returnResult. A long press deletes
 * an entry through DeleteCommonPhraseTask, and the add button opens the screens that add a group
 * or a phrase to the current group.
 */
package net.eltatra.doctor.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.Expression;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.database.ExpressionDao;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.message.ExpressionAddActivity;
import net.eltatra.doctor.message.ExpressionVarityAddActivity;
import net.eltatra.doctor.task2.DeleteCommonPhraseTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;

public class ExpressionVarietyActivity extends BaseActivity implements View.OnClickListener{

	@FieldOrdinal(R.id.lv_expression_type)
	private ListView lv_type;
	@FieldOrdinal(R.id.expression_add)
	private ImageButton expression_add;
	/**
	 * Replaced by initData on each load and passed to the adapter as its data, so row clicks that
	 * index this list see the same entries the adapter shows.
	 */
	private List<Expression> groups = new ArrayList<Expression>();
	/**
	 * Id of the group whose entries are listed; 0 at the top level.
	 */
	private Integer group;
	
	private ExpressionDao expressionDao = new ExpressionDao(this);
	
	private void initData(){
		// A new adapter is built on each call; this runs from onStart and after each delete task
		// completes.
		groups = expressionDao.findExpressionsByGroup(group);
		ExpressionTypeAdapter mAdapter = new ExpressionTypeAdapter(this);
		mAdapter.addData(groups);
		lv_type.setAdapter(mAdapter);
	}
	
	private class ExpressionTypeAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;// inflater for the item layout
		private List<Expression> types;
		
		public ExpressionTypeAdapter(Context ct) {
			mInflater = LayoutInflater.from(ct);
		}
		
		public void addData(List<Expression> list) {
			// Keeps the given list itself as its data; getCount reads types, so addData must run
			// before the adapter is attached, as initData does.
			this.types = list;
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
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered; the holder is stored as
			// the view's tag so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_expression_type, null);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.expression = types.get(position);
			holder.textView.setText(holder.expression.getContent());
			// Type 0 rows are plain phrases on a light grey background with no icon, and every
			// other type gets the folder icon on a transparent background; both branches set
			// background and icon, so a recycled row never keeps the other kind's look.
			if(holder.expression.getType()==0){
				convertView.setBackgroundColor(Color.argb(255,233,233,233));
				holder.textView.setCompoundDrawables(null, null, null, null);
			}else{
				Drawable drawable= getResources().getDrawable(R.drawable.folder);
				// setCompoundDrawables uses the drawable's own bounds, so they are set to its
				// minimum size here; with empty bounds the icon would not show.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder.textView.setCompoundDrawables(drawable, null, null, null);
			}
			
			// Copied to a final local because the holder is shared by recycled rows and its
			// expression changes on later binds.
			final int expression_id = holder.expression.getId();
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(ExpressionVarietyActivity.this)
					.setMessage("是否删除")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteCommonPhraseTask dTask = new DeleteCommonPhraseTask();
							dTask.setOnPreExecuteHandler(new TaskCallbacks.DefaultPreExecuteHandler() {
								
								@Override
								public void handle() {
								}
							});
							dTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
								
								@Override
								public void handle(String data) {
									// A null result leaves the list as it is; any other result
									// reloads it, but the local entry is deleted only when the
									// task returns the string "true".
									if (data != null) {
										if(data.equals("true")){
											expressionDao.deleteExpression(expression_id);
										}
										ExpressionVarietyActivity.this.initData();
									}
								}
							});
							// The entry id is the task's single Integer argument.
							TaskExecutor.execute(dTask, new Integer[] { expression_id });

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
					// Returning true consumes the long press, so releasing does not fire the row's
					// click listener.
					return true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Looks the entry up in groups by the position captured when this row was last
					// bound.
					Expression expression = groups.get(position);
					// Only type 1 opens a nested list, with request code 9; every other type is
					// returned as a phrase.
					if(expression.getType()==1){
						Intent intent = IntentHelper.createIntent(ExpressionVarietyActivity.this, ExpressionVarietyActivity.class);
						intent.putExtra("group", expression.getId());
						startActivityForResult(intent, 9);
					}else{
						Intent intent = IntentHelper.createIntent(ExpressionVarietyActivity.this, ExpressionVarietyActivity.class);
						intent.putExtra("expression", expression.getContent());
						// Sets the result directly rather than through returnResult, with the same
						// "expression" extra.
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});

			return convertView;
		}
		
	}
	
	public final class ViewHolder {
		TextView textView;
		Expression expression;
	}
	
	private void initView(){
		expression_add.setOnClickListener(this);
		findViewById(R.id.about_btn_back).setOnClickListener(this);
	}
	
	/**
	 * No group extra is set here, so the opened screen falls back to group 0, the top level.
	 */
	public static void startActivityForResult(Activity settingsActivity, int requestCode){
		Intent intent = new Intent();
		intent.setClass(settingsActivity, ExpressionVarietyActivity.class);
		settingsActivity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			this.returnResult(data.getStringExtra("expression"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expression_add:
			ItemsSelectDialog egDialog = new ItemsSelectDialog(this, "", StringUtils.packKeyValuePairArray(new String[] { "添加分组", "添加常用语" }));
			egDialog.show();
			egDialog.setOnItemsSelectListener(new ItemsSelectDialog.OnItemsSelectListener(){
				@Override
				public void hander(KeyValuePair<String, Integer> listItem) {
					// Both add screens receive the current group and are started without expecting
					// a result; the reload in onStart picks up what they add.
					if(listItem.getValue()==0){
						Intent intent = IntentHelper.createIntent(ExpressionVarietyActivity.this, ExpressionVarityAddActivity.class);
						intent.putExtra("group", group);
						startActivity(intent);
					}else if(listItem.getValue()==1){
						Intent intent = IntentHelper.createIntent(ExpressionVarietyActivity.this, ExpressionAddActivity.class);
						intent.putExtra("group", group);
						startActivity(intent);
					}
				}
			});
			break;
		case R.id.about_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_variety);
		// getInt returns 0 when the extras lack "group", so an intent carrying only other extras
		// also opens the top level.
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			group = getIntent().getExtras().getInt("group");
		}else{
			group = 0;
		}
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate refreshes the list each time the screen becomes
		// visible again, for example after an add screen closes.
		this.initData();
	}
	void returnResult(String name) {
		Intent intent = new Intent();
		intent.putExtra("expression", name);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
