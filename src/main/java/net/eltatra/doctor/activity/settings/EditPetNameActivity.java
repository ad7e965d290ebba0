/*
 * Edits the nickname shown for one friend. The current name and the friend's identifier arrive as
 * "petName" and "friend" extras, and the name is prefilled into a CustomEditText. Save sends the
 * new name to the server with SaveFriendTask. Only when the reply contains "ok" is it also written
 * to the local UserFriendDao. When that local update succeeds, the activity returns the name under
 * "petName" with result code 6329.
 */
package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.FriendRemark;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.task2.SaveFriendTask;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CustomEditText;

public class EditPetNameActivity extends BaseActivity implements View.OnClickListener {
    public static final int resultName = 16412;
    private CustomEditText editName;
    private String userName;
    /**
     * The friend identifier is sent to the server inside FriendRemark and is also the key for the
     * local nickname update.
     */
    private String friend;
    private TextView edit_note;
    private ImageButton btnBack, btnSave;
    private TextView about_title;

    private void initData() {
        if (userName != null) {
            editName.getmEditText().setText(userName);
        }
    }

    private void initView() {
        editName = (CustomEditText) findViewById(R.id.customEditText1);
        editName.setGrivate(Gravity.BOTTOM);
        editName.setMAX_COUNT(20);
        editName.setLeftCount();
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnSave = (ImageButton) findViewById(R.id.btn_save);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                // An empty name only shows a toast; nothing is sent.
                if (editName.getmEditText().getText().length() > 0) {
                    SaveFriendTask saveFriendTask = new SaveFriendTask();
                    saveFriendTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
                        @Override
                        public void handle(String result) {
                            // A reply that is null or lacks "ok" does nothing, so the screen stays
                            // open for another try. The local DAO update runs only after the
                            // server accepts, and its failure shows a toast instead of closing.
                            if (result != null && result.contains("ok")) {
                                Intent intent = new Intent();
                                intent.putExtra("petName", editName.getmEditText().getText().toString());
                                UserFriendDao userFriendDao = new UserFriendDao();
                                boolean isOk = userFriendDao.doUpdateNickName(friend, editName.getmEditText()
                                        .getText().toString());
                                if (isOk) {
                                    setResult(6329, intent);
                                    finish();
                                } else {
                                    Toast.makeText(EditPetNameActivity.this, "更新失败，请重新保存", Toast.LENGTH_SHORT)
                                            .show();
                                }

                            }
                        }
                    });
                    // The remark carries the current user from PrefsHelper, the typed name and the
                    // friend identifier.
                    TaskExecutor.execute(saveFriendTask,
                            new FriendRemark(PrefsHelper.getInstance().getCurrentUser(),
                                    editName.getmEditText().getText().toString(), friend));
                } else {
                    Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_editname);
        about_title = (TextView) findViewById(R.id.about_title);
        edit_note = (TextView) findViewById(R.id.edit_note);
        // This screen reuses the edit-name layout, with its title set to "昵称" and the extra note
        // hidden.
        about_title.setText("昵称");
        edit_note.setVisibility(View.GONE);

        userName = getIntent().getStringExtra("petName");
        friend = getIntent().getStringExtra("friend");
        // initView must come first, because initData writes into editName, which initView assigns.
        initView();
        initData();

    }

}
