/*
 * Saves a new expression of type 1 from the text field for the group named in the launching
 * intent, then closes. onCreate reads the group, using 0 when there are no extras, and routes both
 * buttons to onClick, which switches on the view id. Save builds the Expression, sends it with
 * SaveExpressionTask through AsyncTaskUtils, inserts a non-null result through DoctorDbo and
 * finishes.
 */
package net.eltatra.doctor.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.database.DoctorDbo;
import net.eltatra.doctor.entity.Expression;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.SaveExpressionTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;

public class ExpressionVarityAddActivity extends BaseActivity implements
		View.OnClickListener {

	@ControlInjection(R.id.btn_back)
	private ImageButton btn_back;

	@ControlInjection(R.id.btn_save)
	private Button btn_save;

	@ControlInjection(R.id.ed_expression_varity)
	private EditText ed_varity;

	private Integer group;
	
	/**
	 * Built during field initialization with this activity as its context, before onCreate runs.
	 */
	private DoctorDbo doctorDbo = new DoctorDbo(this);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_message_expre_varity_add);

		if(getIntent() != null && getIntent().getExtras() != null){
			group = getIntent().getExtras().getInt("group");
		}else{
			group = 0;
		}
		// The injected buttons are dereferenced right after setContentView, so they must already
		// be bound by this point.
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			String content_varity = ed_varity.getText().toString();
			// An empty field shows a short toast and starts no task; whitespace-only text still
			// passes this check.
			if (content_varity != null && content_varity.length() > 0) {
				final Expression expression = new Expression();
				expression.setContent(content_varity);
				expression.setGroup(group);
				expression.setType(1);
				SaveExpressionTask task = new SaveExpressionTask();
				task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
					@Override
					public void handle() {
					}
				});
				task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Expression>() {
					@Override
					public void handle(Expression result) {
						// The activity finishes even when the task returns null, in which case
						// nothing is written locally.
						if(result != null){
							doctorDbo.insertExpression(result);
						}
						ExpressionVarityAddActivity.this.finish();
					}
				});
				AsyncTaskUtils.execute(task,expression);

			} else {
				Toast.makeText(ExpressionVarityAddActivity.this, "分组名称不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
