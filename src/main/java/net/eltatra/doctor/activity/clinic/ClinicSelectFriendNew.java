/*
 * Lists the signed-in user's contacts in pinyin order with a letter index, and returns the picked
 * contact and case to its caller once a follow-up screen supplies the case. onCreate shows a
 * loading dialog and starts LoadContactsTask. Its callback deduplicates and sorts the contacts,
 * stores them in listFriends and binds FriendSelectAdapter. A row tap starts
 * ClinicSelectIllcaseNew2 for a result with that contact's dpnumber. onActivityResult turns the
 * returned number back into a User and finishes with RESULT_OK.
 */
package net.eltatra.doctor.activity.clinic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.FriendSelectAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.LoadContactsTask;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.widget.SideBar;

public class ClinicSelectFriendNew extends BaseActivity implements View.OnClickListener {

    /**
     * 列表数据
     */
    private List<DoctorContactItem> listFriends;


    private ListView mListView;

    /**
     * 右侧侧边标识
     */
    private SideBar sideBar;
    /**
     * 右侧侧边标识对应的对话框样式View
     */
    private TextView textDialog;

    /**
     * Loading dialog shown from onCreate until the contacts callback runs; it is dismissed even
     * when no contacts come back.
     */
    private ProgressDialog dialog;

    /**
     * 字母拼音排序类
     */
    private PinyinComparator<DoctorContactItem> pinyinComparator;

    /**
     * 列表数据适配器
     */
    private FriendSelectAdapter adapter;
    private ImageButton btnOk;
    /**
     * Assigned only in onActivityResult, as a UserFriendDao that resolves the returned dpnumber
     * into a User.
     */
    private UserDao userDao;
    /**
     * Panel made visible only for doctor users in onCreate and hidden again when textview_doctor
     * is tapped; unlike the buttons, it is not looked up in initView.
     */
    @FieldOrdinal(R.id.clinic_select_friend_doctor_gone)
    private RelativeLayout clinic_select_friend_doctor_gone; //（适用于医生，患者查看是否可见）

    @FieldOrdinal(R.id.textview_doctor)
    private ImageView textview_doctor;


    private void initView() {
        btnOk = (ImageButton) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Intent intent = new Intent(ClinicSelectFriendNew.this,ClinicSelectIllcaseNew2.class);
                // Indexes listFriends by row position, which lines up with the rows shown because
                // the load callback gives the same sorted list to both.
                intent.putExtra("dpnumber",listFriends.get(position).getUser().getDpNumber());
                // Request code 0; onActivityResult does not check it, so any RESULT_OK return
                // counts as a finished selection.
                startActivityForResult(intent,0);
            }
        });

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        textDialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(textDialog);

        // 设置右侧[A-Z]快速导航栏触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (adapter != null) {
                    // Only the first character of the touched label is used. The adapter gives the
                    // first row for that letter, or -1 when no contact falls under it, and then
                    // the list is not moved. Before the contacts load, adapter is null and touches
                    // are ignored.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mListView.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Any other result code, such as a back press in the child, leaves this list open for
       // another pick.
       if(resultCode==RESULT_OK){
           String dpnumber = data.getStringExtra("dpnumber");
           IllCaseInfo illCaseInfo = (IllCaseInfo)data.getSerializableExtra("illcase");
           userDao =new UserFriendDao();
           // The child returns only the number, so the full User is read back through the friend
           // DAO before being returned.
           User friendById = userDao.getFriendById(dpnumber);
           Intent intent = new Intent(ClinicSelectFriendNew.this,ClinicVideoPublicNew.class);
           intent.putExtra("user",friendById);
           intent.putExtra("illcase",illCaseInfo);
           // The intent only carries the user and illcase extras back to the caller; setResult
           // does not start ClinicVideoPublicNew.
           setResult(RESULT_OK,intent);
           finish();
       }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
               finish();
                break;
            case R.id.textview_doctor:
                clinic_select_friend_doctor_gone.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_select_friend_new);
        dialog = new LoadingDialog(this, "正在加载好友...");
        dialog.show();
        // Any user type other than the exact string doctor keeps the panel as the layout defines
        // it.
        if(PrefsHelper.getInstance().getUserType().equals("doctor")){
            clinic_select_friend_doctor_gone.setVisibility(View.VISIBLE);
            textview_doctor.setOnClickListener(this);
        }
        initView();
        // Starts empty so a row lookup never meets null before the task finishes; the callback
        // replaces it wholesale.
        listFriends = new ArrayList<DoctorContactItem>();
        pinyinComparator = new PinyinComparator<DoctorContactItem>();
        LoadContactsTask task = new LoadContactsTask();
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<DoctorContactItem>>() {

            @Override
            public void handle(List<DoctorContactItem> result) {
                dialog.dismiss();
                // A null or empty result leaves the list without an adapter, so the screen stays
                // blank after the dialog closes.
                if (result != null && result.size() > 0) {

                    List<DoctorContactItem> listResult= new ArrayList<DoctorContactItem>();
                    List<DoctorContactItem> contactItemList = ListUtil.removeDuplicateWithOrder(result);
                    Collections.sort(contactItemList,pinyinComparator);
                    // The list ListUtil returned, sorted in place, becomes both listFriends and
                    // the adapter's data.
                    listFriends = contactItemList;
                    adapter = new FriendSelectAdapter(ClinicSelectFriendNew.this, contactItemList);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Below Honeycomb the task runs through plain execute(); on later versions it goes to
        // ThreadPoolManager's shared pool instead of the platform's default executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page opened in onResume; both calls must use the same page name.
        MobclickAgent.onPageEnd("会诊室--选择好友");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会诊室--选择好友");
    }

}
