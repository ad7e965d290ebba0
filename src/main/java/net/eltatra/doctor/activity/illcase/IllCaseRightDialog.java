/*
 * Small menu screen for one medical record, identified by the "editId" extra. It offers deleting
 * the record after confirmation or editing it in IllCaseAddActivity, and closes on any touch that
 * no child view handles.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import net.eltatra.doctor.R;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.IllCaseDeleteTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;

/**
 * 病历删除与编辑菜单
 */
public class IllCaseRightDialog extends Activity 
{
	private String editId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_rightmore);
		// Both menu actions use this id, and it is read only once here.
		editId = getIntent().getStringExtra("editId");
		initView();
		
	}
	
	private void initView()
	{
		LinearLayout illcaseDelete = (LinearLayout) findViewById(R.id.illcase_delete);
		illcaseDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//执行删除操作
				ConfirmDialog confirmDialog = new ConfirmDialog(IllCaseRightDialog.this, "提示", "确定要删除该病历吗？");
				// Nothing is deleted unless the user confirms; the task receives editId as its
				// only parameter.
				confirmDialog.setOnConfirmHandler(new ConfirmDialog.OnConfirmHandler() {

					@Override
					public void handle() {
						IllCaseDeleteTask deleteTask = new IllCaseDeleteTask();
						
						deleteTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>()
						{
							@Override
							public void handle(Boolean result) 
							{
								// Both broadcasts are sent and the menu closes only when the delete
								// succeeded.
								if (Boolean.TRUE.equals(result))
								{
									sendBroadcast(new Intent(Actions.UPDATE_ILL));
									sendBroadcast(new Intent(Actions.ILLCASE_DELETE));
									finish();
								}
							}
						});
						AsyncTaskUtils.execute(deleteTask, editId);
					}
				});
				confirmDialog.show();
			}
		});

		LinearLayout illCaseEdit = (LinearLayout) findViewById(R.id.illcase_edit);
		illCaseEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor receives the id under "caseId", and the menu finishes so it is not
				// left open behind the editor.
				Intent editIntent = IntentManager.createIntent(IllCaseRightDialog.this, IllCaseAddActivity.class);
				editIntent.putExtra("caseId", editId);
				startActivity(editIntent);
				finish();
			}
		});
	}
	
	/**
	 * Android calls this only for touch events that no view consumed, so tapping outside the menu
	 * rows closes the menu; returning true marks the event as handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {  
        finish();    
        return true;  
    }  
}
