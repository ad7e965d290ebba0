/*
 * Picks consultation members from the doctor's friend list for the case passed in as "ids".
 * onCreate reads the extra, wires the list and side-bar listeners, and starts a background load of
 * friends. The load deduplicates and pinyin-sorts the friends, and that sorted list serves both as
 * adapter data and as listFriends. Row taps toggle a checkbox, record its state by position, and
 * add or remove the friend's dpNumber in the selection list. The side bar jumps to the first
 * friend under a letter, and OK currently only shows a toast.
 */
package net.eltatra.doctor.activity.clinic;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.FriendCheckAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.LoadFriendsTask;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.util2.ToastUtil;
import net.eltatra.doctor.widget.SideBar;

public class ClinicRoomSelectMemberActivity extends BaseActivity implements
        View.OnClickListener {

    @FieldOrdinal(R.id.btn_back)
    private ImageButton btn_back;

    @FieldOrdinal(R.id.btn_ok)
    private ImageButton btn_ok;

    /**
     * dpNumber values of the checked friends. A number is added on check, and on uncheck
     * remove(Object) takes out the first equal entry.
     */
    private ArrayList<String> list;
    private FriendCheckAdapter adapter;
    /**
     * 好友首字母对比类
     */
    private PinyinComparator<DoctorContactItem> pinyinComparator;
    /**
     * 好友集合
     */
    private List<DoctorContactItem> listFriends;
    @FieldOrdinal(R.id.listview)
    private ListView mListView;
    @FieldOrdinal(R.id.sidrbar)
    private SideBar sideBar;
    @FieldOrdinal(R.id.dialog)
    private TextView dialog;
    /**
     * loading框
     */
    private ProgressDialog mDialog;
    private String ids;

    /**
     * 初始化
     */
    private void initView() {
        btn_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag must be a FriendViewHolder set by FriendCheckAdapter, or this cast
                // fails.
                FriendCheckAdapter.FriendViewHolder holder = (FriendCheckAdapter.FriendViewHolder) view.getTag();
                // 更改CheckBox的状态
                holder.checkeState.toggle();
                // 记录CheckBox的状态
                FriendCheckAdapter.getIsSelected().put(position, holder.checkeState.isChecked());
                if (holder.checkeState.isChecked()) {
                    // listFriends is the same sorted list given to the adapter, so position picks
                    // the friend shown in the tapped row.
                    list.add(listFriends.get(position).getUser().getDpNumber());
                } else {
                    list.remove(listFriends.get(position).getUser().getDpNumber());
                }

            }
        });

        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Touches before the load finishes find no adapter and are ignored. A lookup
                // result of -1 is skipped, leaving the scroll position as it was.
                if (adapter != null) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mListView.setSelection(position);
                    }
                }
            }
        });

    }

    /**
     * 事件响应
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                ToastUtil.showToast("创建图文...");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_select_members);

        mDialog = new LoadingDialog(this, "正在创建...");

        // Set by ClinicAddByIllcaseActivity. It is null if the screen is started without that
        // extra.
        ids = getIntent().getStringExtra("ids");

        // The listeners are wired before list is created, but they only run on user input after
        // onCreate returns, by which time list exists.
        initView();

        list = new ArrayList<String>();
        pinyinComparator = new PinyinComparator<DoctorContactItem>();
        // Empty until the load's handler replaces it with the sorted friends.
        listFriends = new ArrayList<DoctorContactItem>();

        LoadFriendsTask loadTask = new LoadFriendsTask();
        loadTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<DoctorContactItem>>() {
            @Override
            public void handle(List<DoctorContactItem> result) {
                //除去list的重复元素
                List<DoctorContactItem> friends = ListUtil.removeDuplicateWithOrder(result);
                // Sorting after deduplication fixes the row order that the position-based
                // selection state depends on.
                Collections.sort(friends, pinyinComparator);

                listFriends = friends;
                adapter = new FriendCheckAdapter(ClinicRoomSelectMemberActivity.this, friends);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        // Before Honeycomb, execute already ran tasks in parallel. Later versions run execute
        // serially, so the app's own thread pool is passed to let this load run alongside other
        // tasks. The 1 is the task's single argument.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	loadTask.execute(1);
        } else {
        	loadTask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool(), 1);
        }


    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        // Clears the reference to the loading dialog before the superclass teardown; the dialog is
        // not dismissed here.
        if (mDialog != null) {
            mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会诊室--选择成员");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会诊室--选择成员");
    }
}
