/*
 * Screen that saves one text entry of type 1 into a group, with the same flow as
 * ExpressionAddActivity. The group comes from the "group" extra, save builds an Expression,
 * SaveCommonPhrasesTask runs on TaskExecutor, a non-null result goes into ExpressionDao and the
 * screen closes. One onClick handles both buttons by view id. Fields tagged with FieldOrdinal name
 * the layout ids of their views; onCreate uses btn_back and btn_save right after setContentView,
 * so they must be bound by then.
 */
package net.eltatra.doctor.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.Expression;
import net.eltatra.doctor.database.ExpressionDao;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.SaveCommonPhrasesTask;
import net.eltatra.doctor.util2.TaskExecutor;

public class ExpressionVarityAddActivity extends BaseActivity implements View.OnClickListener {

    private net.eltatra.doctor.database.ExpressionDao expressionDao;
    @FieldOrdinal(R.id.btn_back)
    private ImageButton btn_back;
    @FieldOrdinal(R.id.btn_save)
    private Button btn_save;
    @FieldOrdinal(R.id.ed_expression_varity)
    private EditText ed_varity;
    /**
     * Defaults to 0 when the intent has no extras, unlike ExpressionAddActivity, where it stays
     * null.
     */
    private Integer group;

    public ExpressionVarityAddActivity() {
        super();
        expressionDao = new ExpressionDao(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_save:
                String varity = ed_varity.getText().toString();
                // Only empty input is refused, with a toast; whitespace-only text is saved as
                // typed.
                if (null != varity && varity.length() > 0) {
                	Expression expression = new Expression();
                	expression.setContent(varity);
                	expression.setGroup(group);
                	// Type 1 keeps these entries apart from the type 0 phrases saved by
                	// ExpressionAddActivity.
                	expression.setType(1);
                	SaveCommonPhrasesTask task = new SaveCommonPhrasesTask();
                	task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler(){

						@Override
						public void handle() {
							
						}
                		
                	});
                	
                	
                	// A null result stores nothing locally, but the screen still closes.
                	task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Expression>() {

                        @Override
                        public void handle(Expression result) {
                            if(result!=null){
                                expressionDao.insertExpression(result);
                            }
                            ExpressionVarityAddActivity.this.finish();
                        }

                    });
                	TaskExecutor.execute(task, expression);
                } else {
                    Toast.makeText(ExpressionVarityAddActivity.this, "分组名称不能为空", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_expre_varity_add);
        if(getIntent() != null && getIntent().getExtras()!=null){
    		// Bundle.getInt returns 0 when extras exist but hold no "group" key, the same value as
    		// the fallback below.
    		group = getIntent().getExtras().getInt("group");
    	}else {
    		group = 0;
    	}
        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }
}
