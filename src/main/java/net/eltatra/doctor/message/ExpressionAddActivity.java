/*
 * Screen for adding a custom phrase to a group. The group number comes from the launching intent's
 * extras and the text from an edit box. A tap on save builds an Expression with type 0, runs it
 * through SaveCommonPhrasesTask on TaskExecutor, writes any non-null result to the local
 * ExpressionDao and closes the screen. Below the edit box, a list shows the phrase types with
 * their counts, read from DoctorDatabaseHelper and bound through the inner adapter. initView has
 * to run after setContentView, because it looks up views in the inflated layout.
 */
package net.eltatra.doctor.message;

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
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.Expression;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.database.ExpressionDao;
import net.eltatra.doctor.task2.SaveCommonPhrasesTask;
import net.eltatra.doctor.util2.TaskExecutor;

public class ExpressionAddActivity extends BaseActivity {
    /**
     * Copied into every Expression saved from this screen.
     */
    private Integer group;
    private EditText mCustomEditText;
    private ListView mListView;
    /**
     * Rows for the type list, each a map with "type" and "count" keys; onCreate replaces the
     * initial empty list with the helper's result.
     */
    private List<HashMap<String, String>> types = new ArrayList<HashMap<String, String>>();
    private String type;
    private DoctorDatabaseHelper datahelper;
    private ExpressionDao expressionDao;

    /**
     * The DAO is built here with the activity as context, so it exists before any save callback
     * can run.
     */
    public ExpressionAddActivity() {
        super();
        expressionDao = new ExpressionDao(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_usefulExpression);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpressionAddActivity.this.finish();

            }
        });
        View save = findViewById(R.id.expression_save);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only empty text is refused, with a toast; text made only of whitespace passes
                // the length test and is saved as typed.
                String input = mCustomEditText.getText().toString();
                if (input.length() > 0) {     
                    Expression expression = new Expression();
                    expression.setContent(input);
                    expression.setGroup(group);
                    // Type 0 marks phrases added here; ExpressionVarityAddActivity saves through
                    // the same task with type 1.
                    expression.setType(0);
                    SaveCommonPhrasesTask task = new SaveCommonPhrasesTask();
                    task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                        @Override
                        public void handle() {

                        }
                    });
                    // A non-null result is written to the local store, and the screen closes
                    // either way, so a null result leaves no local row and shows no message.
                    task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Expression>() {

                        @Override
                        public void handle(Expression result) {
                            if (result != null) {
                                expressionDao.insertExpression(result);
                            }
                            ExpressionAddActivity.this.finish();
                        }

                    });
                    TaskExecutor.execute(task, expression);
                } else {
                    Toast.makeText(ExpressionAddActivity.this, "输入内容不为空", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        View wordBank = findViewById(R.id.tv_word_bank);
        wordBank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_expressionadd);

        // Both checks guard getExtras; without extras, group stays null, and that null goes into
        // each Expression saved from this screen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            group = getIntent().getExtras().getInt("group");
        }
        mCustomEditText = (EditText) findViewById(R.id.ed_expression1);
        initView();
        type = getIntent().getStringExtra("type");
        ExpressionTypeAdapter adapter = new ExpressionTypeAdapter(this);
        datahelper = new DoctorDatabaseHelper(this, "expression");
        // The helper's list replaces the field's initial list and is handed to the adapter, which
        // then holds the same list object.
        types = datahelper.getTypeExpression();
        adapter.addData(types);
        mListView.setAdapter(adapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * addData must be called before the list view asks for rows, since types starts null and
     * getCount reads its size.
     */
    private class ExpressionTypeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private List<HashMap<String, String>> types;

        public ExpressionTypeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addData(List<HashMap<String, String>> result) {
            types = result;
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
            // The position doubles as the row id, since the rows are plain maps with no id of
            // their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so rows are never reused; both
            // texts are the map's string values as stored.
            convertView = mInflater.inflate(R.layout.item_expression_type, null);

            TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
            TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            tvType.setText(types.get(position).get("type"));
            tvCount.setText(types.get(position).get("count"));
            return convertView;
        }

    }
}
