/*
 * Shows the user's contacts as a list sorted by pinyin, with a letter side bar to jump, a search
 * box that filters, a tap that opens the contact's introduction screen and a long press that
 * deletes the contact after confirmation. A LoadFriendsTask returns the items, which are
 * de-duplicated, sorted and kept in sourceDateList, and a new ContactListAdapter is built over
 * them. Filtering always reads from sourceDateList and pushes its result into the adapter, so
 * sourceDateList holds the full list and the adapter holds what is shown. A receiver registered in
 * onAttach starts a friend sync, after which addListData reloads the list. The inflated view is
 * cached, so the first load and the listener binding happen once per fragment instance.
 */
package net.eltatra.doctor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.adapter.ContactListAdapter;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.bean.ChatSession;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao2.SessionDao;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.ConfirmDialog.ConfirmHandler;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.task.FriendSyncTask;
import net.eltatra.doctor.request.DeleteFriendTask;
import net.eltatra.doctor.request.LoadFriendsTask;
import net.eltatra.doctor.util2.CharacterParser;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.ClearEditText;
import net.eltatra.doctor.widget.SideBar;

public class FragPatient extends BaseFragment {

    /**
     * Inflated root kept across onCreateView calls; once it is non-null the setup block is skipped
     * and the same view is detached from its old parent and returned.
     */
    private View view;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private ContactListAdapter adapter;
    private ClearEditText mClearEditText;
    private CharacterParser characterParser;
    /**
     * Full, de-duplicated, pinyin-sorted contact list; loads replace it outright, deletes remove
     * from it and filterData reads from it, so the adapter's list and this one can differ.
     */
    private List<DoctorContactItem> sourceDateList;
    private PinyinComparator<DoctorContactItem> pinyinComparator;
    /**
     * Latest text of the search box, written by the TextWatcher and read later by run.
     */
    private String searchText;
    private FriendRefreshReceiver refreshTipReceiver;

    /**
     * Assigned only inside the delete handler, where a new DAO is created for each delete.
     */
    private IllCaseInfoDao caseDao = null;

    /**
     * Attaches the long-press, side bar, click and text listeners; it must run after onCreateView
     * has looked up sortListView, sideBar and mClearEditText, because each listener uses them.
     */
    private void bindEvent() {
        sortListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read from the row shown (the filtered list after a search) when it is
                // long-pressed. The confirm and post-execute handlers then act on this contact.
                final String user_id = ((DoctorContactItem) parent.getAdapter().getItem(position)).getUser()
                        .getDpNumber();
                // The DAO and the application context are taken now, before the dialog is shown,
                // so the delayed result handler does not need to call getActivity() again.
                final SessionDao sessionDao = new SessionDao();
                final Context appContext = getActivity().getApplicationContext();

                final ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提示", "确定要删除此好友？");
                dialog.setOnConfirmHandler(new ConfirmHandler() {
                    @Override
                    public void handle() {
                        DeleteFriendTask deleteFriendTask = new DeleteFriendTask(
                                FragPatient.this.getActivity());
                        deleteFriendTask
                                .setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {
                                    @Override
                                    public void handle(Boolean result) {
                                        // Only a true result with an existing adapter leads to
                                        // cleanup; a false result leaves the list, the session and
                                        // the case records untouched.
                                        if (result) {
                                            if (adapter != null) {
                                                //发送通知
                                                CustomNotification customNotification = new CustomNotification();
                                                // The removed contact is told by a P2P custom
                                                // notification whose session id is that contact and
                                                // whose JSON content carries id "4" and the current
                                                // user's number.
                                                customNotification.setSessionId(user_id);
                                                customNotification.setSessionType(SessionTypeEnum.P2P);
                                                JSONObject json = new JSONObject();
                                                json.put("id", "4");
                                                json.put("dpNumber", PrefsHelper.getInstance().getCurrentUser());
                                                customNotification.setContent(json.toString());
                                                NIMClient.getService(MsgService.class).sendCustomNotification(customNotification);

                                                // The row leaves the adapter first; the loop below
                                                // also removes it from sourceDateList, or clearing
                                                // the search box would bring the deleted contact
                                                // back.
                                                adapter.deleteupdateListView(user_id);
                                                // Runs backwards so a removal does not shift entries
                                                // still to be checked, and every entry with the same
                                                // number goes. Example: size 3 with matches at 0 and
                                                // 2 removes index 2, then index 0.
                                                for (int i = sourceDateList.size() - 1; i >= 0; i--) {
                                                    if (TextUtils.equals(user_id, sourceDateList.get(i).getUser().getDpNumber())) {
                                                        sourceDateList.remove(i);
                                                    }
                                                }
                                                //同时删除这个会话
                                                ChatSession cur = sessionDao.getSessionByTargetId(user_id);
                                                // A contact with no stored session, or one without
                                                // an id, is skipped rather than passed to
                                                // deleteSession.
                                                if (cur != null && cur.getSessionId() != null) {
                                                    sessionDao.deleteSession(cur.getSessionId());
                                                }
                                                //同时删除in数据库此用户的病历
                                                caseDao = new IllCaseInfoDaoImpl();
                                                caseDao.deleteIllCaseInfoByCreateId(user_id);
                                                // Sent after the case records are deleted, so
                                                // anything reacting to UPDATE_ILL already finds them
                                                // gone.
                                                appContext.sendBroadcast(new Intent(Actions.UPDATE_ILL));

                                            }
                                        }
                                    }
                                });
                        // user_id is the task's argument; the handler above receives its Boolean
                        // result.
                        deleteFriendTask.execute(user_id);
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the contact.
                return true;
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // Maps the first character of the touched letter to the first position of that
                    // section; -1 means no contact falls under that letter, and the list stays
                    // where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }

            }
        });
        sortListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sourceDateList != null) {
                    // The item is read from the list's current adapter, so in a filtered view the
                    // tapped row opens the matching contact, passed on as its number under the
                    // user_id extra.
                    DoctorContactItem contact = (DoctorContactItem) parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", contact.getUser().getDpNumber());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), PatientIntroduceActivity.class);
                    startActivity(intent);
                    // The slide animation is set right after startActivity so it applies to this
                    // transition.
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field text rather than the changed slice in s, then filters
                // through judgeChar.
                searchText = mClearEditText.getText().toString();
                if (searchText != null || searchText != "") {
                    judgeChar(searchText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Empty text shows the whole source list again; any other text keeps contacts whose real name
     * contains it or whose pinyin spelling starts with it, then sorts them. Example: "zh" keeps a
     * name whose spelling starts with "zh" though the name itself has no "zh". Nothing happens
     * before the list and the adapter exist.
     */
    private void filterData(String filterStr) {
        List<DoctorContactItem> filterDateList = new ArrayList<DoctorContactItem>();
        if (sourceDateList != null && adapter != null) {
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = sourceDateList;
                //去重
                List<DoctorContactItem> items = ListUtil.removeDuplicateWithOrder(filterDateList);
                // This branch does not sort again; it relies on sourceDateList having been sorted
                // when it was loaded.
                adapter.updateListView(items);
            } else {
                filterDateList.clear();
                // An exception while matching or sorting is printed and the adapter keeps the rows
                // it already had.
                try {
                    for (DoctorContactItem bean : sourceDateList) {
                        String name = bean.getUser().getRealName();
                        // A contact with a null real name never matches a non-empty filter.
                        if (name != null && (name.indexOf(filterStr.toString()) != -1
                                || characterParser.getSpell(name).startsWith(
                                filterStr.toString()))) {
                            filterDateList.add(bean);
                        }
                    }
                    // 根据a-z进行排序
                    Collections.sort(filterDateList, pinyinComparator);
                    adapter.updateListView(filterDateList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * 同步好友后重新加载列表
     */
    private void initFriend() {
        // The sync runs through TaskExecutor for the current user, and only its completion
        // triggers addListData, so the reloaded list reflects the sync.
        FriendSyncTask friendSyncTask = new FriendSyncTask();
        friendSyncTask.setOnPostExecuteHandler(new PostExecuteHandler<Integer>() {
            @Override
            public void handle(Integer result) {
                addListData();
            }
        });
        TaskExecutor.execute(friendSyncTask, PrefsHelper.getInstance().getCurrentUser());
    }

    /**
     * 为ListView填充数据
     **/
    public void addListData() {
        Log.e("DoctorDeBug_tag", "为listview添加数据");
        LoadFriendsTask loadFriendsTask = new LoadFriendsTask();
        // Each load replaces sourceDateList and builds a new adapter, so text already typed in the
        // search box is not applied to the new list.
        loadFriendsTask.setOnPostExecuteHandler(new PostExecuteHandler<List<DoctorContactItem>>() {
            @Override
            public void handle(List<DoctorContactItem> result) {
                result.toString();
                List<DoctorContactItem> filterDateList = new ArrayList<DoctorContactItem>();
                //去重
                result = ListUtil.removeDuplicateWithOrder(result);
                // 根据a-z进行排序源数据
                Collections.sort(result, pinyinComparator);
                sourceDateList = result;
                adapter = new ContactListAdapter(getActivity(), result, Constance.FRIENDSORT);
                sortListView.setAdapter(adapter);
            }
        });
        // Before Honeycomb the task uses plain execute; later versions run it on the shared pool
        // from ThreadPoolManager. The argument 2 goes to the task unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            loadFriendsTask.execute(2);
        } else {
            loadFriendsTask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool(), 2);
        }
    }

    /**
     * Filters the list by the latest text, whatever it holds.
     */
    public void judgeChar(String number) {
        // runOnUiThread runs run at once when called on the UI thread, as from the TextWatcher,
        // and otherwise queues it there, because filterData touches the adapter.
        getActivity().runOnUiThread(run);
    }

    /**
     * searchText is read when the Runnable runs, not when it is posted, so it always filters by the
     * latest text.
     */
    private final Runnable run = new Runnable() {
        @Override
        public void run() {
            filterData(searchText);
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver is registered on the hosting activity for the refresh action only and is
        // unregistered in onDestroy.
        refreshTipReceiver = new FriendRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Actions.UPDATE_UI);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("dp.itrigosun.doctor.refresh.newfriend.dorctor.patient");
        getActivity().registerReceiver(refreshTipReceiver, iFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView starts a load or binds listeners, so the click handler and
        // filterData see a non-null list and the comparator exists when a load completes.
        sourceDateList = new ArrayList<DoctorContactItem>();
        pinyinComparator = new PinyinComparator<DoctorContactItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            // Inflated without a parent; the code at the end of this method deals with a cached
            // view that is still attached.
            view = inflater.inflate(R.layout.fragment_patient, null);
            characterParser = CharacterParser.getInstance();

            View emptyView = view.findViewById(R.id.empty);
            sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
            // The list shows this view whenever the adapter has no rows, including before the
            // first load finishes.
            sortListView.setEmptyView(emptyView);
            sideBar = (SideBar) view.findViewById(R.id.sidrbar);
            dialog = (TextView) view.findViewById(R.id.dialog);
            sideBar.setTextView(dialog);

            mClearEditText = (ClearEditText) view
                    .findViewById(R.id.filter_edit);

            // The same load as addListData, except that notifyDataSetChanged is also called after
            // setAdapter.
            LoadFriendsTask loadFriendsTask = new LoadFriendsTask();
            loadFriendsTask.setOnPostExecuteHandler(new PostExecuteHandler<List<DoctorContactItem>>() {
                @Override
                public void handle(List<DoctorContactItem> result) {
                    result.toString();
                    List<DoctorContactItem> filterDateList = new ArrayList<DoctorContactItem>();
                    //去重
                    result = ListUtil.removeDuplicateWithOrder(result);
                    // 根据a-z进行排序源数据
                    Collections.sort(result, pinyinComparator);
                    sourceDateList = result;
                    adapter = new ContactListAdapter(getActivity(), result, Constance.FRIENDSORT);
                    sortListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                loadFriendsTask.execute(2);
            } else {
                loadFriendsTask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool(), 2);
            }


            // Bound only inside this block, so a cached view never gets a second set of listeners.
            bindEvent();
        }

        // A cached view may still sit in the container from an earlier creation; it has to be
        // detached there, because adding a view that already has a parent throws.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }//onCreateView

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // here any exception is only printed, so destruction goes on.
            getActivity().unregisterReceiver(refreshTipReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reacts to the refresh action registered in onAttach by running a friend sync, which then
     * reloads the list.
     */
    class FriendRefreshReceiver extends BroadcastReceiver

    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("dp.itrigosun.doctor.refresh.newfriend.dorctor.patient")) {
                initFriend();
            }

        }
    }

}
