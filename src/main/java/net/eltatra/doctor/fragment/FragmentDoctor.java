/*
 * Shows the signed-in doctor's friends as a list sorted by pinyin, with a letter side bar to jump
 * through it, a search box that filters it, long-press deletion and buttons that open group chat,
 * system messages and the clinic screen or send two fixed custom notifications. On the first
 * onStart, initFriend runs FriendSyncTask for the current user, and when it finishes addListData
 * runs LoadFriendsTask, removes duplicates, sorts the result, stores it in sourceDateList and puts
 * a new ContactListAdapter on the ListView. Search filtering, the side bar and deletion all act on
 * that adapter and do nothing until the first load has set it. Two broadcast receivers share the
 * fragment's views: one updates the new-friend badge from a stored count, and the other reruns the
 * whole sync-and-load chain.
 */
package net.eltatra.doctor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.chatroom.ChatRoomActivity;
import net.eltatra.doctor.activity.clinic.ClinicHomeActivity;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.system.SystemMessageActivity;
import net.eltatra.doctor.adapter.ContactListAdapter;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ChatSession;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao2.SessionDao;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.task.FriendSyncTask;
import net.eltatra.doctor.request.DeleteFriendTask;
import net.eltatra.doctor.request.LoadFriendsTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util.ThreadPoolManager;
import net.eltatra.doctor.util2.CharacterParser;
import net.eltatra.doctor.util2.GroupUtil;
import net.eltatra.doctor.util2.ListUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.ClearEditText;
import net.eltatra.doctor.widget.SideBar;

/**
 * 联系人界面
 */
public class FragmentDoctor extends BaseFragment {
    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return the
     * same tree with its listeners and loaded list still attached.
     */
    private View view = null;
    private ContactListAdapter adapter;
    private ClearEditText mClearEditText;
    private CharacterParser characterParser;
    /**
     * Holds the full list from the last completed load, with duplicates removed and sorted.
     * filterData always filters from this list, not from what the adapter is showing.
     */
    private List<DoctorContactItem> sourceDateList;
    private PinyinComparator<DoctorContactItem> pinyinComparator;
    /**
     * Last text read from the search box. The shared Runnable reads this field, so the filter uses
     * whatever it holds when the Runnable runs.
     */
    private String searchText;
    private NewFriendTipReceiver refreshTipReceiver;
    private PatientFriendRefreshReceiver refreshFiendReceiver;
    private TextView newFriendTip;
    private final String TAG = "TAG";

    private IllCaseInfoDao caseDao = null;
    private LinearLayout layoutTop = null;
    private UserDao userDao = null;

    private boolean isPrepared;

    /**
     * Passed unchanged as the only argument to LoadFriendsTask on every load.
     */
    private int selectType = 1;

    /**
     * True until the first onStart completes, so the sync runs and the receivers are registered
     * once per fragment instance, not once per start.
     */
    private boolean frist = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so filterData and the item click never see a null
        // list before the first load. Both receivers also exist from this point, which lets
        // onDestroy check and unregister them.
        sourceDateList = new ArrayList<DoctorContactItem>();
        refreshTipReceiver = new NewFriendTipReceiver();
        refreshFiendReceiver = new PatientFriendRefreshReceiver();
    }

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private ImageView imgGroup;
    private ImageButton ib_meeting;
    private Button h5_bt;
    private Button doctor_bt;
    private ImageButton imgBtnNew;

    @Override
    public void onStart() {
        super.onStart();
        // The friend sync runs only on the first start. Later starts keep the loaded list, and
        // PatientFriendRefreshReceiver triggers a reload when the patient side asks for one.
        // Both receivers are registered on the first start too, and onDestroy unregisters them.
        if (frist) {
            initFriend();
            frist = false;

            IntentFilter filter = new IntentFilter();
            filter.addAction(Constance.ACTION_REFRESH_NEW_FRIEND_TIP);
            // Registered on the hosting activity, so it must be unregistered on the same activity,
            // which onDestroy does.
            getActivity().registerReceiver(refreshTipReceiver, filter);

            IntentFilter patient_filter = new IntentFilter();
            // This literal must match the action that PatientFriendRefreshReceiver checks, or the
            // receiver will drop the broadcast.
            patient_filter.addAction("dp.itrigosun.doctor.refresh.newfriend.dorctor.patient");
            getActivity().registerReceiver(refreshFiendReceiver, patient_filter);
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i(TAG, " d--onStop");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.i(TAG, " d--onCreateView");

        // Only the first call builds the views and binds listeners. Later calls skip this block
        // because the cached view already has them.
        if (view == null) {
            LogUtils.i(TAG, " d--bind data");
            view = inflater
                    .inflate(R.layout.fragment_doctor, container, false);
            // The ListView shows this layout whenever it has no adapter or an empty one, so it is
            // visible until the first load finishes.
            View messageLayout = view.findViewById(R.id.empty);
            mClearEditText = (ClearEditText) view
                    .findViewById(R.id.filter_edit);
            layoutTop = (LinearLayout) view
                    .findViewById(R.id.layout_top);

            imgGroup = (ImageView) view.findViewById(R.id.imgGroup);
            imgBtnNew = (ImageButton) view.findViewById(R.id.imgBtnNew);
            ib_meeting = (ImageButton) view.findViewById(R.id.meeting);
            h5_bt = (Button) view.findViewById(R.id.h5_bt);
            doctor_bt = (Button) view.findViewById(R.id.doctor_bt);


            characterParser = CharacterParser.getInstance();
            pinyinComparator = new PinyinComparator<DoctorContactItem>();
            sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
            sortListView.setEmptyView(messageLayout);
            sideBar = (SideBar) view.findViewById(R.id.sidrbar);
            dialog = (TextView) view.findViewById(R.id.dialog);
            newFriendTip = (TextView) view.findViewById(R.id.new_friend_tip);

            sideBar.setTextView(dialog);
            // Called only inside the inflation block because addTextChangedListener adds listeners
            // rather than replacing them, and binding twice would filter twice on each keystroke.
            bindEvent();
        }
        // 缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDialog", false);
    }

    private void bindEvent() {
        // Asks for a dpnumber in a ConfirmDialog, then sends the fixed h5 notification to it. A
        // blank entry is still passed on, and the send method replaces it with a default id.
        h5_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.addFriendDialog();
                confirmDialog.setTitle("提示");
                confirmDialog.setMessage("输入dpnumber");

                confirmDialog.setOnAddConfirmHandler(new ConfirmDialog.AddConfirmHandler() {
                    @Override
                    public void handle(String number, DialogInterface dialog) {
                        sendH5SystemNotifivation(number);

                    }
                });
            }
        });


        doctor_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.addFriendDialog();
                confirmDialog.setTitle("提示");
                confirmDialog.setMessage("输入dpnumber");

                confirmDialog.setOnAddConfirmHandler(new ConfirmDialog.AddConfirmHandler() {
                    @Override
                    public void handle(String number, DialogInterface dialog) {
                        sendDoctorSystemNotifivation(number);

                    }
                });
            }
        });

        imgGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChatRoomActivity.class));
            }
        });

        imgBtnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored count is reset before the broadcast is sent, so NewFriendTipReceiver
                // reads 0 and hides the badge. Sending first would show the old count again.
                SystemMessageActivity.start(getActivity());
                PrefsHelper.getInstance().setSystemFriendMsgCount(0);
                Intent intent = new Intent();
                intent.setAction(Constance.ACTION_REFRESH_NEW_FRIEND_TIP);
                getActivity().sendBroadcast(intent);
            }
        });

        ib_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before the activity starts, so the value is already
                // stored when the new screen opens.
                PrefsUtil.putString(getActivity(), "clinicHomeCheck", "yuyue_doctor");
                Intent intent = IntentHelper
                        .createIntent(getActivity(), ClinicHomeActivity.class);
                IntentHelper.startIntent(getActivity(), intent);
                // The transition only applies when it is called directly after starting the
                // activity.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        /**
         *长按删除好友
         */
        sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The contact is captured by dpNumber, not by position, so the confirm and task
                // callbacks still act on that contact even if the list has been filtered or
                // reloaded in the meantime.
                final String user_id = ((DoctorContactItem) adapterView.getAdapter()
                        .getItem(i)).getUser().getDpNumber();
                final SessionDao sessionDao = new SessionDao();
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "提示", "确定要删除此好友？");


                confirmDialog.setOnConfirmHandler(
                        new ConfirmDialog.ConfirmHandler() {
                            @Override
                            public void handle() {
                                DeleteFriendTask deleteTask = new DeleteFriendTask(getActivity());
                                deleteTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
                                    @Override
                                    public void handle(Boolean deleted) {
                                        // Local cleanup runs only when the server-side delete
                                        // reports success and the adapter still exists. After
                                        // onDestroy has set adapter to null, a late result changes
                                        // nothing here.
                                        if (deleted) {
                                            if (adapter != null) {
                                                CustomNotification notification = new CustomNotification();
                                                notification.setSessionId(user_id);
                                                notification.setSessionType(SessionTypeEnum.P2P);

                                                JSONObject object = new JSONObject();
                                                // The deleted contact receives a P2P custom
                                                // notification whose content has id "4" and the
                                                // current user's dpNumber.
                                                object.put("id", "4");
                                                object.put("dpNumber", PrefsHelper.getInstance().getCurrentUser());
                                                notification.setContent(object.toString());
                                                NIMClient.getService(MsgService.class).sendCustomNotification(notification);

                                                // Only the adapter is told to drop the contact.
                                                // sourceDateList is not reassigned here.
                                                adapter.deleteupdateListView(user_id);

                                                // 删除会话内容
                                                ChatSession s = sessionDao.getSessionByTargetId(user_id);

                                                // A contact may never have had a chat session, so
                                                // the delete is skipped when no session or no
                                                // session id is found.
                                                if (s != null && s.getSessionId() != null) {
                                                    sessionDao.deleteSession(s.getSessionId());
                                                }

                                                // 删除会诊数据
                                                caseDao = new IllCaseInfoDaoImpl();
                                                caseDao.deleteIllCaseInfoByCreateId(user_id);
                                                // Sent after the case rows are deleted, so receivers
                                                // of UPDATE_ILL reload without the removed contact's
                                                // cases.
                                                getActivity().sendBroadcast(new Intent(Actions.UPDATE_ILL));

                                            }
                                        }
                                    }
                                });


                                deleteTask.execute(user_id);

                            }
                        }
                );
                confirmDialog.show();


                // Returning true consumes the long press, so the item click does not also open the
                // friend profile.
                return true;
            }
        });

        /**
         * 设置右侧触摸监听
         */
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                /**
                 * 响应点击右侧字母，左侧item滚动到指定位置
                 */
                if (adapter != null) {
                    // Only the first character of the touched letter is used. A result of -1 means
                    // no contact falls under that letter, so the list stays where it is. For
                    // example, touching "K" with no K names leaves the scroll position unchanged.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {

                        sortListView.setSelection(position);
                    }
                }
            }
        });

        /**
         * 跳转到好友简介界面
         */
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (sourceDateList != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The item comes from the ListView's current adapter, not from sourceDateList,
                    // so position i points at the correct contact while a filter is active.
                    bundle.putString("user_id", ((DoctorContactItem) adapterView.getAdapter()
                            .getItem(i)).getUser().getDpNumber());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), FriendIntroduceActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                }
            }
        });


        /**
         * 根据输入框输入值的改变来过滤搜索
         */
        mClearEditText.addTextChangedListener(new TextWatcher() {

            // Fires on every edit, including deletions. Clearing the box yields an empty string,
            // which makes filterData restore the full list.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is stored in searchText because the shared Runnable reads that field when
                // it runs.
                searchText = mClearEditText.getText().toString();
                judgeChar(searchText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<DoctorContactItem> filterDateList = new ArrayList<DoctorContactItem>();


        // Text typed before the first load completes is ignored, because there is no adapter to
        // update yet.
        if (sourceDateList == null || adapter == null) {
            return;
        }

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter shows the whole list again, with duplicates removed and the original
            // order kept.
            filterDateList = ListUtil.removeDuplicateWithOrder(sourceDateList);
            adapter.updateListView(filterDateList);
        } else {
            filterDateList.clear();
            // Contacts without a real name are skipped. Any other failure while matching skips the
            // update, and the adapter keeps showing its previous list.
            try {
                for (DoctorContactItem sortModel : sourceDateList) {
                    String name = sortModel.getUser().getRealName();
                    // A contact matches when its real name contains the text or when its spelling
                    // from CharacterParser starts with it. Both checks are case-sensitive. For
                    // example, if getSpell returns "zhangsan", then "zh" matches but "ZH" does
                    // not.
                    if (name != null && (name.indexOf(filterStr.toString()) != -1
                            || characterParser.getSpell(name).startsWith(
                            filterStr.toString()))) {
                        filterDateList.add(sortModel);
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取联系人列表
     */
    private void initFriend() {
        // The sync result is ignored. The list is reloaded after every sync, whatever integer the
        // task returns.
        FriendSyncTask friendSyncTask = new FriendSyncTask();
        friendSyncTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Integer>() {
            @Override
            public void handle(Integer result) {
                addListData();
            }
        });
        TaskExecutor.execute(friendSyncTask,
               PrefsHelper.getInstance().getCurrentUser());
    }

    /**
     * Each call replaces both sourceDateList and the adapter, so filtering and deletion afterwards
     * work on the newly loaded list.
     */
    public void addListData() {

        Log.e("DoctorDeBug_tag", "为listview添加数据");

        LoadFriendsTask loadTask = new LoadFriendsTask();
        loadTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<DoctorContactItem>>() {
            @Override
            public void handle(List<DoctorContactItem> doctorContactItems) {
                doctorContactItems.toString();
                try {

                    List<DoctorContactItem> loadedList = new ArrayList<DoctorContactItem>();
                    loadedList = doctorContactItems;

                    // Duplicates are removed before sorting so that each contact appears once
                    // under its letter.
                    loadedList = ListUtil.removeDuplicateWithOrder(loadedList);

                    Collections.sort(loadedList, pinyinComparator);
                    sourceDateList = loadedList;
                    // Nothing is reassigned until the sort has succeeded. If a
                    // StringIndexOutOfBoundsException is thrown first, the previous list and
                    // adapter stay in place.
                    adapter = new ContactListAdapter(getActivity(), loadedList, Constance.FRIENDSORT);
                    sortListView.setAdapter(adapter);
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        // Below API 11 the plain execute is used. From API 11 the task runs on the shared
        // ThreadPoolManager pool. Both branches pass selectType as the single argument.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            loadTask.execute(selectType);
        } else {
            loadTask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPool(), selectType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, " d--onDestroy");
        if (adapter != null) {
            // The adapter is cleared and set to null so that callbacks arriving later, such as a
            // delete result or a side-bar touch, find no adapter and do nothing.
            adapter.clearDate();
            adapter = null;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered. That happens when the fragment is destroyed before its first onStart, and
        // the catch handles that case.
        try {
            if (refreshTipReceiver != null) {
                getActivity().unregisterReceiver(refreshTipReceiver);
            }
            if (refreshFiendReceiver != null) {
                getActivity().unregisterReceiver(refreshFiendReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i(TAG, " d--onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.i(TAG, " d--onDetach");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. The selected ids are read from the "RESULT_DATA" string list,
        // and a team is created only when that list has at least one entry.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");

            if (selected == null || selected.isEmpty()) {
                Toast.makeText(getActivity(), "a请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
            } else {
                // 创建讨论组
                GroupUtil.createNormalTeam(getActivity(), selected, false, null);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Filters the list by the latest text, whatever it holds.
     */
    public void judgeChar(String str) {
        // The argument is not used. When this is called on the UI thread, as it is from
        // onTextChanged, runOnUiThread runs the Runnable immediately, so the list is filtered
        // synchronously on each keystroke.
        getActivity().runOnUiThread(run);
    }

    /**
     * This reads searchText at run time, so it always filters by the latest text in the box.
     */
    private final Runnable run = new Runnable() {
        @Override
        public void run() {
            // 过滤数据
            filterData(searchText);
        }
    };

    /**
     * 发送给客户端关于h5的推送
     */
    public void sendH5SystemNotifivation(String number) {
        // A null or empty number is replaced with a fixed default session id, so the notification
        // always has a target.
        if (number == null || "".equals(number)) {
            number = "10000001";
        }
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(number);
        notification.setSessionType(SessionTypeEnum.P2P);

        // Push, sender nickname and unread counting are all turned on for this notification.
        CustomNotificationConfig config = new CustomNotificationConfig();
        config.enablePush = true;
        config.enablePushNick = true;
        config.enableUnreadCount = true;
        notification.setConfig(config);

        // The content is a fixed JSON object with id "3" and type "h5", and a nested data object
        // holding clinicRoomId "1115". None of it depends on the recipient.
        JSONObject object = new JSONObject();
        object.put("id", "3");
        object.put("type", "h5");
        object.put("url", "http://www.doctor-site.example/");
        object.put("name", "示例官网");
        object.put("mark", "去我们的官网看看啊");
        JSONObject data = new JSONObject();
        data.put("clinicRoomId", "1115");
        object.put("data", data);
        notification.setContent(object.toString());

        // Setting this to false means the notification is not limited to recipients who are online
        // when it is sent.
        notification.setSendToOnlineUserOnly(false);
        notification.setApnsText("来自客户端的h5推送");
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }


    /**
     * This replaces only the field. The ListView keeps its current adapter and sourceDateList is
     * unchanged, and the next addListData overwrites this value again.
     */
    public void setAdapter(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 发送图文会诊测试推送
     */
    public void sendDoctorSystemNotifivation(String number) {
        // Follows the same path as sendH5SystemNotifivation, including the default id when the
        // input is blank.
        if (number == null || "".equals(number)) {
            number = "10000001";
        }
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(number);
        notification.setSessionType(SessionTypeEnum.P2P);

        CustomNotificationConfig config = new CustomNotificationConfig();
        config.enablePush = true;
        config.enablePushNick = true;
        config.enableUnreadCount = true;
        notification.setConfig(config);

        JSONObject object = new JSONObject();
        // The content differs from the h5 payload only in type "0" and in the name and mark texts.
        // Id, url, clinicRoomId and push settings are the same.
        object.put("id", "3");
        object.put("type", "0");
        object.put("url", "http://www.doctor-site.example/");
        object.put("name", "图文会诊测试");
        object.put("mark", "图文会诊详情");
        JSONObject data = new JSONObject();
        data.put("clinicRoomId", "1115");
        object.put("data", data);
        notification.setContent(object.toString());

        notification.setSendToOnlineUserOnly(false);
        notification.setApnsText("来自客户端的h5推送");
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * 接受新好友的广播
     */

    class NewFriendTipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The badge shows the stored count. It is hidden for 0 or less, shows "99+" above 99,
            // and otherwise shows the number itself. For example, 120 shows "99+" and 5 shows "5".
            if (intent != null && intent.getAction().equals(Constance.ACTION_REFRESH_NEW_FRIEND_TIP)) {
                // The badge view exists only after onCreateView has run, so a broadcast received
                // before that is ignored.
                if (newFriendTip != null) {
                    int count = PrefsHelper.getInstance().getSystemFriendMsgCount();
                    if (count <= 0) {
                        newFriendTip.setVisibility(View.GONE);
                    } else if (count > 99) {
                        newFriendTip.setVisibility(View.VISIBLE);
                        newFriendTip.setText("99+");
                    } else {
                        newFriendTip.setVisibility(View.VISIBLE);
                        newFriendTip.setText(Integer.toString(count));
                    }
                }
            }
        }
    }

    /**
     * 接收键病人端推送给医生端的广播
     */

    class PatientFriendRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("dp.itrigosun.doctor.refresh.newfriend.dorctor.patient")) {
                // Reruns the full sync and then the load, which builds a new adapter and replaces
                // sourceDateList.
                initFriend();
            }
        }
    }
}
