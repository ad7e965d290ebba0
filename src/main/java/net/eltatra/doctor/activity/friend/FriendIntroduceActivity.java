/*
 * Shows a doctor's profile page for the user id in the launching intent: name, department,
 * hospital, title, gender and verification icons, a weekly clinic timetable, and buttons to add
 * the doctor as a friend or open a chat. onCreate looks the user up in the local friend store and,
 * when absent, fetches it with PersonInfoTask; a relation of 0 first triggers a friend check
 * through FriendService, and only then do initView and initData fill the screen. The timetable is
 * a 7-by-3 grid of "0"/"1" strings built in onCreate, overwritten from ClinicSettingTask's result
 * and painted onto a matching grid of ImageViews. onActivityResult either applies an edited remark
 * name (request 6328) or sends an ID-card message to the returned target.
 */
package net.eltatra.doctor.activity.friend;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.IllCaseAddActivity;
import net.eltatra.doctor.activity.settings.EditPetNameActivity;
import net.eltatra.doctor.activity.settings.ShareToActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.ChatSession;
import net.eltatra.doctor.bean.IdCardMessage;
import net.eltatra.doctor.bean.SessionType;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.SessionDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.menu.PopupMenu;
import net.eltatra.doctor.request.SendIdCardTask;
import net.eltatra.doctor.session.SessionHelper;
import net.eltatra.doctor.task.ClinicSettingTask;
import net.eltatra.doctor.task.IllCaseCountTask;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.SingleViewpagerActivity;

/**
 * 医生详细信息界面
 */
public class FriendIntroduceActivity extends BaseActivity implements
        View.OnClickListener {


    /**
     * 信息界面背景图片
     */
    @FieldOrdinal(R.id.info_bg)
    private ImageView info_bg;

    /**
     * Shown in initView whenever relation is not 3; both buttons are hidden when the profile is
     * the current user's own.
     */
    private Button btn_addFriend, btn_conversation;
    /**
     * Seven day lists (index 0 is Monday, matching initViewsList), each holding three slot strings
     * for am, pm and night; onCreate seeds every slot with "0" before the clinic task overwrites
     * them.
     */
    private List<List<String>> clinicSettingList;
    /**
     * Same 7-by-3 shape as clinicSettingList, so position [i][j] in one always pairs with the view
     * at [i][j] in the other.
     */
    private List<List<ImageView>> viewsList;
    /**
     * Set from the "targetid" extra of a non-remark activity result and used as the ID-card
     * recipient.
     */
    private String target_id;
    /**
     * Assigned a UserFriendDao in onCreate and used only for the local getFriendById lookup.
     */
    UserDao docImpl = null;
    /**
     * The profile on display; filled from the local store or the PersonInfoTask result, and read
     * later by onClick and onActivityResult for the header path and DP number.
     */
    User user = null;
    /**
     * Taken from the "user_id" intent extra; it keys every lookup on this page, and initView
     * compares it with the current user to hide the friend and chat buttons.
     */
    private String user_id;
    private TextView tellToFriend;


    private TextView friend_title, friend_office, friend_hospital, user_info_dpnumber;
    private TextView tv_user_goodat, tv_user_sign;

    //用户头像
    private CircularImage friend_header;
    private ImageView tv_user_gender, image_auth;
    private TextView friend_name;
    /**
     * 3 marks an existing friendship, as returned by checkFriendThenShow; other values come from
     * user.getRelation(), and initView uses "not 3" to show the add-friend button.
     */
    private int relation;
    /**
     * Built in initView with a single remark-editing item that launches EditPetNameActivity for
     * request 6328, the same flow as the share button.
     */
    private PopupMenu shareMenu = null;

    /**
     * 显示Clinic排班信息
     */
    private void initClinicSetting() {
        // Walks both grids in parallel by day, then by slot; null entries in either grid are
        // skipped, so a missing view never receives an image.
        if (clinicSettingList != null && clinicSettingList.size() > 0) {
            for (int i = 0; i < clinicSettingList.size(); i++) {
                if (clinicSettingList.get(i) != null
                        && viewsList.get(i) != null) {
                    for (int j = 0; j < clinicSettingList.get(i).size(); j++) {
                        if (clinicSettingList.get(i).get(j) != null
                                && viewsList.get(i).get(j) != null) {
                            ImageView view = viewsList.get(i).get(j);
                            // Only the exact string "1" counts as a held session; "0", any other
                            // value or leftover whitespace gets the unselected dot.
                            if (clinicSettingList.get(i).get(j).equals("1")) {
                                try {
                                    // Image and out-of-memory failures are only logged, so the
                                    // background colour below is still applied even when the dot
                                    // fails to load.
                                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.clinic_selected_dot), view, ImageLoader2.getDefaultDisplayOptions());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError error) {
                                    error.printStackTrace();
                                }
                                // Light grey marks a held slot and white an empty one, so the slot
                                // state stays visible even if the dot image is missing.
                                view.setBackgroundColor(Color.rgb(238, 238, 238));

                            } else {
                                try {
                                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.clinic_noselect_dot), view, ImageLoader2.getDefaultDisplayOptions());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError error) {
                                    error.printStackTrace();
                                }
                                view.setBackgroundColor(Color.rgb(255, 255, 255));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化Clinic排班信息数据
     *
     * @param docId
     */
    private void initClinicSettingData(String docId) {
        // With a null or empty id no request is made, only a toast, and initClinicSetting is never
        // called, so the slot views keep their layout defaults.
        if (docId != null && !docId.equals("")) {
            // The loading dialog is shown by the pre-execute handler and dismissed first thing in
            // the post-execute handler.
            final LoadingDialog dialog = new LoadingDialog(this,
                    "正在加载，请稍候...");
            ClinicSettingTask clinicTask = new ClinicSettingTask();
            clinicTask.setOnPreExecuteHandler(new PreExecuteHandler() {

                @Override
                public void handle() {
                    dialog.show();
                }
            });
            clinicTask.setOnPostExecuteHandler(new PostExecuteHandler<String>() {

                @Override
                public void handle(String result) {
                    // Dismissal is guarded so that an exception there cannot prevent the grid from
                    // being parsed and painted.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result != null && !result.equals("")) {
                        // The result is stripped of quotes and newlines, then split into days on
                        // ";" and slots on ","; for example "\"1,0,1;0,0,0\"" sets Monday am and
                        // night to "1", leaves Tuesday all "0", and the remaining days keep their
                        // seeded "0"s.
                        String[] weekdays = result.replaceAll("\"", "")
                                .replaceAll("\n", "").split(";");
                        if (weekdays != null && weekdays.length > 0) {
                            for (int i = 0; i < weekdays.length; i++) {
                                // An empty day segment such as the middle of "1,1,1;;0,1,0" is
                                // skipped, so Tuesday keeps its previous values while Wednesday is
                                // still read from the third segment.
                                if (weekdays[i] != null && !weekdays[i].equals("")) {
                                    String[] time = weekdays[i].split(",");
                                    if (time != null && time.length > 0) {
                                        for (int j = 0; j < time.length; j++) {
                                            // Day i and slot j are written by position into the
                                            // seeded grid, so the server order must be
                                            // Monday-first with am, pm, night per day.
                                            if (clinicSettingList.get(i) != null
                                                    && clinicSettingList.get(i).get(j) != null) {
                                                clinicSettingList.get(i).set(j, time[j]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Repaints even when the result was empty; in that case every slot still holds
                    // its seeded "0" and shows the unselected dot.
                    initClinicSetting();
                }
            });
            // docId is passed as the task argument; the handlers above run on completion.
            TaskExecutor.execute(clinicTask, docId);
        } else {
            Toast.makeText(this, "门诊设置获取失败！", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Fills the views that initView looks up, so it must run after initView, as both callers do;
     * the free-text fields come from the properties map under the keys "goodat", "department",
     * "hospital", "title" and "sign".
     */
    private void initData(User user) {
        if (user != null) {
            tv_user_goodat.setText(StringUtils.NullToString(user.getProperties().get("goodat")));
            // A non-empty nickname takes priority over the real name; e.g. a null nickname with
            // real name "Li" shows "Li".
            if (user.getNickname() != null && !user.getNickname().equals("")) {
                friend_name.setText(user.getNickname());
            } else {
                friend_name.setText(user.getRealName());
            }
            friend_office.setText(user.getProperties().get("department"));
            friend_hospital.setText(user.getProperties().get("hospital"));
            friend_title.setText(user.getProperties().get("title"));
            //头像信息的获取回显
            try {
                //性别信息获取
                if (user.getGender() == 1) {
                    // Gender 1 and any value other than 2 both show the male icon; only 2 shows
                    // the female one.
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.male), tv_user_gender, ImageLoader2.getDefaultDisplayOptions());
                } else if (user.getGender() == 2) {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.female), tv_user_gender, ImageLoader2.getDefaultDisplayOptions());
                } else {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.male), tv_user_gender, ImageLoader2.getDefaultDisplayOptions());
                }
                // The header is loaded only for a non-empty path, otherwise the CircularImage
                // keeps its layout image.
                String path = user.getHeader();
                if (path != null && path.length() > 0) {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(path), friend_header, ImageLoader2.getDefaultDisplayOptions());


                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }

            // The DP number shown here is the same value later passed to sendIdCard and the share
            // link.
            user_info_dpnumber.setText(user.getDpNumber());
            tv_user_sign.setText(StringUtils.NullToString(user.getProperties().get("sign")));
            LogUtils.i(getClass().getName(), "status:" + user.getStatus());
            // 状态2表示已认证
            if (user.getStatus() == 2) {
                image_auth.setBackgroundResource(R.drawable.recognise_s);
            } else {
                image_auth.setBackgroundResource(R.drawable.recognise_n);
            }
            // Only user type 1 exposes the recommend-to-friends link, whose click handler builds
            // the share intent from the DP number.
            if (user.getUserType() == 1) {
                tellToFriend.setVisibility(View.VISIBLE);
            } else {
                tellToFriend.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looks up views, registers this activity as click listener for back, share, cases, chat,
     * add-friend, header and recommend views, and sets button visibility from relation and
     * user_id; it is called only after relation has been decided.
     */
    private void initView() {
        tv_user_goodat = (TextView) findViewById(R.id.tv_user_goodat);
        tv_user_sign = (TextView) findViewById(R.id.tv_user_sign);



        btn_addFriend = (Button) findViewById(R.id.btn_add_friend);
        btn_addFriend.setOnClickListener(this);
        btn_back = (ImageButton) findViewById(R.id.fm_btn_back);
        btn_back.setOnClickListener(this);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.user_cases);
        rl.setOnClickListener(this);


        btn_conversation = (Button) findViewById(R.id.btn_conversation);
        btn_conversation.setOnClickListener(this);


        //配置用户姓名
        friend_name = (TextView) findViewById(R.id.friend_name);
        // 头像设置
        friend_header = (CircularImage) findViewById(R.id.friend_header);
        friend_header.setOnClickListener(this);

        //用户所属科室
        friend_office = (TextView) findViewById(R.id.friend_office);
        //用户所属医院
        friend_hospital = (TextView) findViewById(R.id.friend_hospital);
        //用户的所属的职位信息
        friend_title = (TextView) findViewById(R.id.friend_title);

        tv_user_gender = (ImageView) findViewById(R.id.tv_user_gender);

        //用户的DP信息
        user_info_dpnumber = (TextView) findViewById(R.id.user_info_dpnumber);

        tellToFriend = (TextView) findViewById(R.id.tall_to_friend);
        tellToFriend.setOnClickListener(this);

        findViewById(R.id.frm_btn_share).setOnClickListener(this);

        // When relation is 3 nothing is changed here, so the layout's own visibility of the two
        // buttons applies.
        if (relation != 3) {
            btn_addFriend.setVisibility(View.VISIBLE);
            btn_conversation.setVisibility(View.GONE);
        }
        image_auth = (ImageView) findViewById(R.id.user_recognise);


        // Viewing one's own profile hides both buttons; this check runs after the relation check,
        // so it always wins.
        if (PrefsHelper.getInstance().getCurrentUser().equals(user_id)) {
            btn_conversation.setVisibility(View.GONE);
            btn_addFriend.setVisibility(View.GONE);
        }

        // Patients get a check of their own case count, keyed by the current user id rather than
        // the profile being viewed.
        if (PrefsHelper.getInstance().getUserType().equals("patient")) {

            IllCaseCountTask illCaseTask = new IllCaseCountTask();
            illCaseTask.setOnPostExecuteHandler(new PostExecuteHandler<String>() {

                @Override
                public void handle(String result) {
                    if (result != null && !result.equals("")) {
                        String illCaseCount = result.replaceAll("\"", "")
                                .replaceAll("\n", "");
                        // The count is the result with quotes and newlines stripped, e.g. "\"0\""
                        // becomes 0 and triggers the create-case prompt.
                        illcaseCount = Integer.parseInt(illCaseCount);
                        if (illcaseCount <= 0) {
                            ConfirmDialog confirm = new ConfirmDialog(FriendIntroduceActivity.this, "创建病历", "您还没有创建病历，为了更好的与医生沟通建议您创建病历。\n马上创建病历吗？");
                            confirm.setOnConfirmHandler(new ConfirmDialog.ConfirmHandler() {
                                @Override
                                public void handle() {
                                    // Confirming opens the case editor and closes this profile
                                    // page, so returning from the editor does not come back here.
                                    Intent intent = IntentHelper.createIntent(FriendIntroduceActivity.this, IllCaseAddActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            confirm.show();
                        }
                    }
                }
            });
            TaskExecutor.execute(illCaseTask, PrefsHelper.getInstance().getCurrentUser());
        }

        // The menu only holds the item; the handler reuses request code 6328 so onActivityResult
        // treats its result as a remark update.
        shareMenu = new PopupMenu(this);
        shareMenu.addMenu(new PopupMenu.MenuItem2("修改备注", R.drawable.card_share_icon, new PopupMenu.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(PopupMenu.MenuItem2 menu) {
                //修改备注
                Intent intent = new Intent(FriendIntroduceActivity.this, EditPetNameActivity.class);
                intent.putExtra("friend", user_id);
                intent.putExtra("petName", friend_name.getText().toString());
                FriendIntroduceActivity.this.startActivityForResult(intent, 6328);
            }
        }));
    }

    /**
     * 初始化日程列表
     */
    private void initViewsList() {
        // Creates seven empty day lists first, then adds three views per day in am, pm, night
        // order, Monday at index 0 through Sunday at index 6.
        viewsList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            List<ImageView> imageViews = new ArrayList<>();
            viewsList.add(imageViews);
        }
        viewsList.get(0).add((ImageView) findViewById(R.id.mon_am));
        viewsList.get(0).add((ImageView) findViewById(R.id.mon_pm));
        viewsList.get(0).add((ImageView) findViewById(R.id.mon_night));

        viewsList.get(1).add((ImageView) findViewById(R.id.tue_am));
        viewsList.get(1).add((ImageView) findViewById(R.id.tue_pm));
        viewsList.get(1).add((ImageView) findViewById(R.id.tue_night));

        viewsList.get(2).add((ImageView) findViewById(R.id.wed_am));
        viewsList.get(2).add((ImageView) findViewById(R.id.wed_pm));
        viewsList.get(2).add((ImageView) findViewById(R.id.wed_night));

        viewsList.get(3).add((ImageView) findViewById(R.id.thu_am));
        viewsList.get(3).add((ImageView) findViewById(R.id.thu_pm));
        viewsList.get(3).add((ImageView) findViewById(R.id.thu_night));

        viewsList.get(4).add((ImageView) findViewById(R.id.fri_am));
        viewsList.get(4).add((ImageView) findViewById(R.id.fri_pm));
        viewsList.get(4).add((ImageView) findViewById(R.id.fri_night));

        viewsList.get(5).add((ImageView) findViewById(R.id.sat_am));
        viewsList.get(5).add((ImageView) findViewById(R.id.sat_pm));
        viewsList.get(5).add((ImageView) findViewById(R.id.sat_night));

        viewsList.get(6).add((ImageView) findViewById(R.id.sun_am));
        viewsList.get(6).add((ImageView) findViewById(R.id.sun_pm));
        viewsList.get(6).add((ImageView) findViewById(R.id.sun_night));
    }

    private ImageButton btn_back;


    /**
     * Written by the case-count task in initView; zero or below triggers the create-case prompt.
     */
    private int illcaseCount = 0;

    /**
     * Builds an ID-card message from the current user to targetId carrying dpNumber, sends it in
     * the background, and records a chat session for it right away.
     */
    private void sendIdCard(String targetId, String dpNumber) {
        // The current time in milliseconds serves as the message id and is reused as the session's
        // last-message id and in both broadcasts, tying them together.
        final String idcardMsgLastId = String.valueOf(System.currentTimeMillis());
        IdCardMessage msg = new IdCardMessage();
        msg.setFrom(PrefsHelper.getInstance().getCurrentUser());
        msg.setTo(targetId);
        msg.setData(dpNumber);
        msg.setMessageId(idcardMsgLastId);
        // Marked read because the message is outgoing from this user.
        msg.setIsread(1);
        msg.setTime(new Date().getTime());

        //发消息任务
        SendIdCardTask task = new SendIdCardTask();
        task.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {

            // Runs regardless of the Boolean outcome: it always broadcasts the message id and
            // shows the toast.
            @Override
            public void handle(Boolean run) {
                //发送任务结束，通知界面更新
                Intent intent = new Intent(Actions.ACTION_SNEDMESSAGE);
                intent.putExtra("MessageID", idcardMsgLastId);
                // The two ordered broadcasts carry the same id under differently cased keys,
                // "MessageID" and "messageID", so each receiver must read its own key.
                sendOrderedBroadcast(intent, null);

                //发送添加消息到所有界面
                Intent intent2 = new Intent(
                        Actions.MESSAGE_ADD_ACTION);
                intent2.putExtra("messageID",
                        idcardMsgLastId);
                sendOrderedBroadcast(intent2, null);
                Toast.makeText(FriendIntroduceActivity.this, "跳转到P2P聊天界面", Toast.LENGTH_LONG).show();
            }
        });
        TaskExecutor.execute(task, new BaseMessage[]{msg});

        // The session is saved immediately, without waiting for the send task, so it exists even
        // if sending fails.
        ChatSession session = new ChatSession();
        session.setLastMessageId("" + idcardMsgLastId);
        // Priority is the message timestamp, so newer sessions carry larger values.
        session.setPriority(msg.getTime());
        session.setSessionType(SessionType.CHAT);
        session.setTargetId(targetId);
        try {
            UserFriendDao userFriendDao = new UserFriendDao();
            // A failed name lookup only logs; the session is still saved without a name.
            session.setSessionName(userFriendDao.getUserName(targetId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.setSessionText(msg.getData());
        session.setMessageType(msg.getMessageType());
        SessionDao sdao = new SessionDao();
        sdao.addSession(session);
    }

    /**
     * Asks the messaging SDK in the background whether accId is already a friend, maps yes to
     * relation 3 and no or any exception to 0, then builds the page on the UI thread.
     */
    private void checkFriendThenShow(String accId, User user) {
        final LoadingDialog dialog = new LoadingDialog(this, "正在加载用户信息...");
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                try {
                    boolean isFriend = NIMClient.getService(FriendService.class).isMyFriend(params[0]);
                    if (isFriend) {
                        return 3;
                    } else {
                        Toast.makeText(getApplicationContext(), "不是好友", Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer relation) {
                // Relation must be stored before initView, which reads it to pick the button
                // visibility.
                FriendIntroduceActivity.this.relation = relation;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initView();
                // Uses the user passed in by the caller, which both callers also hold in the
                // field.
                initData(user);
            }

            @Override
            protected void onPreExecute() {
                dialog.show();
            }
        };

        // The account id reaches doInBackground as params[0].
        TaskExecutor.execute(task, accId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data whose request is not 6328 is taken as a recipient choice: its
        // "targetid" gets this doctor's DP number as an ID card.
        if (data != null && requestCode != 6328) {
            target_id = data.getStringExtra("targetid");
            sendIdCard(target_id, user.getDpNumber());
        }

        //更新备注
        if (data != null && requestCode == 6328 && resultCode == 6329) {
            friend_name.setText(data.getStringExtra("petName"));
        }
    }

    @Override
    public void onClick(View v) {
        getWindowManager().getDefaultDisplay().getWidth();
        switch (v.getId()) {
            case R.id.fm_btn_back:
                finish();
                break;
            case R.id.frm_btn_share:
                //打开修改备注界面
                Intent shareMsg = new Intent(FriendIntroduceActivity.this, EditPetNameActivity.class);
                shareMsg.putExtra("friend", user_id);
                shareMsg.putExtra("petName", friend_name.getText().toString());
                FriendIntroduceActivity.this.startActivityForResult(shareMsg, 6328);
                break;
            case R.id.user_cases:
                Toast.makeText(this, "user_cases", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_conversation:
                // Opens a one-to-one chat with the profile's user id.
                SessionHelper.startP2PSession(this, user_id);
                break;
            case R.id.btn_add_friend:
                // The dialog collects a verification message; the callbacks below only toast, and
                // the dialog is dismissed only after a successful request.
                ConfirmDialog confirm = new ConfirmDialog(this);
                confirm.addFriendDialog();
                confirm.setOnAddConfirmHandler(new ConfirmDialog.AddConfirmHandler() {
                    @Override
                    public void handle(String message, final DialogInterface dialog) {
                        // VERIFY_REQUEST sends a request the other side must accept rather than
                        // adding the friend at once.
                        VerifyType verifyType = VerifyType.VERIFY_REQUEST;
                        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(FriendIntroduceActivity.this.user_id, verifyType, message))
                                .setCallback(new RequestCallback<Void>() {
                                    @Override
                                    public void onException(Throwable throwable) {
                                        Toast.makeText(getApplicationContext(), "异常：" + throwable.toString(), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailed(int i) {
                                        // The failure code from the SDK is shown as-is in the
                                        // toast.
                                        Toast.makeText(getApplicationContext(), "加好友失败  错误码:" + i, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(getApplicationContext(), "请求发送成功！", Toast.LENGTH_SHORT).show();
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
                break;
            case R.id.friend_header:
                try {
                    // Opens a full-screen viewer for the header path with a zoom-in transition;
                    // any exception, for instance when user is still null, is silently ignored.
                    Intent intent = IntentHelper.createIntent(this, SingleViewpagerActivity.class);
                    intent.putExtra("path", user.getHeader());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, 0);
                } catch (Exception e) {
                    // 忽略异常
                }
                break;
            case R.id.tall_to_friend:
                // Passes a share link built from the DP number, a title, the DP number itself and
                // promotional text to ShareToActivity.
                Intent pushIntent = new Intent();
                pushIntent.putExtra("url", "http://203.0.113.10:18680/DoctorAPI/api/user/pushdoctor?dpnumber=" + user.getDpNumber());
                pushIntent.putExtra("shareTitle", "我");
                pushIntent.putExtra("dpnumber", user.getDpNumber());
                pushIntent.putExtra("content", "名医来了！在这里找专家问诊就这么简单");
                pushIntent.setClass(this, ShareToActivity.class);
                startActivity(pushIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendintroduce);
        docImpl = new UserFriendDao();
        // The id must be in the launching intent; every later lookup, task and button depends on
        // it.
        user_id = getIntent().getStringExtra("user_id");
        // Local friend record first; a null result falls through to the remote fetch below.
        user = docImpl.getFriendById(user_id);
        try {
            // The remote path applies the same relation rule as the local one: relation 0 checks
            // friendship first, anything else builds the page directly.
            if (user == null) {

                PersonInfoTask task = new PersonInfoTask();
                task.setOnPostExecuteHandler(new PostExecuteHandler<User>() {

                    @Override
                    public void handle(User user) {
                        if (user != null) {
                            FriendIntroduceActivity.this.user = user;
                            relation = user.getRelation();
                            if (relation == 0) {
                                checkFriendThenShow(user_id, user);
                            } else {
                                initView();
                                initData(user);
                            }
                        }
                    }
                });
                // Started directly on the task rather than through TaskExecutor, so it follows
                // AsyncTask's default executor.
                task.execute(user_id);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The background is loaded with Glide; decoding and memory failures are logged and the
        // rest of setup continues.
        try {
            //加载界面背景
            Glide.with(this).load(R.drawable.info_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(info_bg);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        // Only one of this block and the remote path above acts, since the remote fetch is started
        // only when user is null here.
        if (user != null) {
            relation = user.getRelation();
            if (relation == 0) {
                checkFriendThenShow(user_id, user);
            } else {
                initView();
                initData(user);
            }
        }

        // The seeded grid and the view grid must both exist before initClinicSettingData, because
        // its post-execute handler writes into and paints them.
        clinicSettingList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            List<String> daySlots = new ArrayList<>();
            daySlots.add("0");
            daySlots.add("0");
            daySlots.add("0");
            clinicSettingList.add(daySlots);
        }
        initViewsList();
        // Uses the same user_id as the profile lookup, so an id missing from the intent shows the
        // clinic-settings failure toast.
        initClinicSettingData(user_id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
