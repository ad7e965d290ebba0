/*
 * Shows another user's profile card and the actions available on it. onCreate loads the user from
 * the local friend store, or from a serialized "user_in" extra when that lookup gives no dpNumber.
 * It then settles the relation code. A code of 0 first triggers a background
 * FriendService.isMyFriend check, and only after that do initView and then initData run. Both read
 * relation, user_id and user, so they must not run before those are set. The screen opens the
 * remark editor under request code 6328, expecting result code 6329. Any other result that carries
 * data sends the viewed user's dpNumber as an ID card message and records a chat session for it.
 */
package net.eltatra.doctor.activity.friend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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

import java.text.ParseException;
import java.util.Date;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.exchange.ExchangeSelectIllcaseNew;
import net.eltatra.doctor.activity.illcase.PersonalIllcaseListActivity;
import net.eltatra.doctor.activity.settings.AddNumActivity;
import net.eltatra.doctor.activity.settings.EditPetNameActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.BaseAsyncTask;
import net.eltatra.doctor.bean.IdCardMessage;
import net.eltatra.doctor.bean.ChatSession;
import net.eltatra.doctor.bean.SessionType;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao2.SessionDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.menu.PopupMenu;
import net.eltatra.doctor.request.SendIdCardTask;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TextExpander;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.session.SessionHelper;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.SingleViewpagerActivity;

public class PatientIntroduceActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This view is the one not looked up in initView. It carries the annotation with its layout
     * id, and onCreate passes it to Glide as the target for the background image.
     */
    @FieldOrdinal(value = R.id.info_bg)
    private ImageView info_bg;
    private ImageButton btn_back;
    private Button btn_addFriend;
    private Button btn_conversation;
    private TextView tv_name;
    private CircularImage friend_header;
    private RelativeLayout user_cases;
    private TextView marital_position;
    private TextView marital_status;
    private TextView case_history;
    private TextView tv_number;
    private ImageView gender;
    private TextView birthday;
    private RelativeLayout expandBtn;
    private ImageView expandUp, expandDown;
    private FrameLayout exchange_frame;
    private FrameLayout add_register_frame;
    /**
     * Opened in onCreate on the "publicdata" database; initData uses it to turn the user's
     * location into a province and city string.
     */
    private DoctorDatabaseHelper myDB;

    UserDao docImpl = null;

    /**
     * Filled in onCreate, either from UserFriendDao.getFriendById or from the serialized extra. It
     * stays null if both give nothing, and initData then leaves every field unfilled.
     */
    User user = null;
    private String birthdate;
    private String userAddress = "";

    /**
     * Starts as the "user_id" extra. It is replaced by the fallback user's dpNumber when the local
     * lookup fails, so later requests use whichever id found the user.
     */
    private String user_id;
    /**
     * Relation code. 0 is the unset default and means "ask the server", 3 means friends, and
     * initView treats every other value as not a friend.
     */
    private int relation;
    private String target_id;

    private PopupMenu shareMenu = null;

    /**
     * Binds views and click listeners and applies the relation rules. This must run before
     * initData, which relies on the views found here.
     */
    private void initView(){
        btn_addFriend = (Button) findViewById(R.id.btn_add_friend);
        btn_addFriend.setOnClickListener(this);

        btn_back = (ImageButton) findViewById(R.id.fm_btn_back);
        btn_back.setOnClickListener(this);
        LogUtils.e("bbb", "bbb" + btn_back);

        btn_conversation = (Button) findViewById(R.id.btn_conversation);
        btn_conversation.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.patient_name);

        friend_header = (CircularImage) findViewById(R.id.patient_header);
        friend_header.setOnClickListener(this);

        user_cases = (RelativeLayout) findViewById(R.id.user_cases);
        user_cases.setOnClickListener(this);

        tv_number = (TextView) findViewById(R.id.user_info_dpnumber);

        marital_position = (TextView) findViewById(R.id.marital_position);
        marital_status = (TextView) findViewById(R.id.marital_status);
        case_history = (TextView) findViewById(R.id.case_history);
        birthday = (TextView) findViewById(R.id.userself_birthday);
        gender = (ImageView) findViewById(R.id.user_info_gender);

        expandBtn = (RelativeLayout)findViewById(R.id.patient_extend_btn);
        expandBtn.setOnClickListener(this);
        expandUp = (ImageView)findViewById(R.id.patient_extend_up);
        expandDown = (ImageView)findViewById(R.id.patient_extend_down);

        findViewById(R.id.frm_btn_share).setOnClickListener(this);

        //双方是好友
        exchange_frame = (FrameLayout) findViewById(R.id.exchange_frame);
        add_register_frame = (FrameLayout) findViewById(R.id.add_register_frame);

        // 3 = 好友关系
        if (relation != 3){
            btn_addFriend.setVisibility(View.VISIBLE);
            btn_conversation.setVisibility(View.GONE);
            exchange_frame.setVisibility(View.INVISIBLE);
            add_register_frame.setVisibility(View.INVISIBLE);
        }
        shareMenu = new PopupMenu(this);
        // The menu item opens the remark editor under request 6328 with the current displayed
        // name, just like the share button in onClick.
        shareMenu.addMenu(new PopupMenu.MenuItem2("修改备注", R.drawable.card_share_icon, new PopupMenu.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(PopupMenu.MenuItem2 menuItem) {
                Intent intent = new Intent(PatientIntroduceActivity.this, EditPetNameActivity.class);
                intent.putExtra("friend", user_id);
                intent.putExtra("petName", tv_name.getText().toString());
                startActivityForResult(intent, 6328);
            }


        }));


        // This check runs after the relation check and overrides it. Viewing your own profile with
        // relation 0 first shows the add button here, then hides both buttons.
        if (PrefsHelper.getInstance().getCurrentUser().equals(user_id)){
            btn_conversation.setVisibility(View.GONE);
            btn_addFriend.setVisibility(View.GONE);
        }

    }

    /**
     * Copies the user's fields into the views. It does nothing when user is null.
     */
    private void initData() {
        if (user != null) {
            userAddress =myDB.getProAndCityBy(user.getLocation());
            tv_number.setText(user.getDpNumber());
            // A non-empty nickname wins; otherwise the real name is shown, even when that is null.
            if (user.getNickname()!=null&&!user.getNickname().equals("")){
                tv_name.setText(user.getNickname());
            }else {
                tv_name.setText(user.getRealName());
            }
            if(StringUtils.isNotBlank(userAddress)){
                marital_position.setText(userAddress);
            }else {
                marital_position.setText("");
            }
            // A NullPointerException here, for example from a null properties map, skips the rest
            // of the block. If the first line throws, caseHistory is never set.
            try {
                marital_status.setText(user.getProperties().get("maritalStatus"));
                case_history.setText(user.getProperties()
                        .get("caseHistory"));
            }catch (NullPointerException ne){
                ne.printStackTrace();
            }
            try {
                // On ParseException birthdate keeps its previous value, which is null on first
                // display.
                birthdate = DateUtils.longToString(user.getBirthday(), "yyyy年MM月dd日");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            birthday.setText(birthdate);
            try {
                // Gender 2 shows the female icon; 1 and every other value, such as 0, show the
                // male icon.
                if (user.getGender() == 1) {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.male), gender, ImageLoader2.getDefaultDisplayOptions());
                } else if (user.getGender() == 2) {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.female), gender, ImageLoader2.getDefaultDisplayOptions());
                } else {
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.male), gender, ImageLoader2.getDefaultDisplayOptions());
                }
                String header = user.getHeader();
                // The header image is loaded only for a non-empty path, so the view keeps whatever
                // image the layout gives it.
                if(header!= null && header.length() > 0){
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(header), friend_header, ImageLoader2.getDefaultDisplayOptions());
                }
            }catch (Exception e){
                e.printStackTrace();
            }catch (OutOfMemoryError e){
                e.printStackTrace();
            }

            // The register and exchange entries appear only when the logged-in account is a doctor
            // and the viewed user has type 2. Both entries pass the same dpNumber, under the keys
            // "userId" and "dpnumber" respectively.
            if (PrefsHelper.getInstance().getUserType().equals("doctor") && user.getUserType() == 2) {
                View addRegisterButton = findViewById(R.id.add_register_btn);
                addRegisterButton.setVisibility(View.VISIBLE);
                addRegisterButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = IntentHelper.createIntent(PatientIntroduceActivity.this, AddNumActivity.class);
                        intent.putExtra("userId", user.getDpNumber());
                        startActivity(intent);

                    }
                });

                View exchangeButton = findViewById(R.id.exchange_btn);
                exchangeButton.setVisibility(View.VISIBLE);
                exchangeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = IntentHelper.createIntent(PatientIntroduceActivity.this, ExchangeSelectIllcaseNew.class);
                        intent.putExtra("dpnumber", user.getDpNumber());
                        startActivity(intent);
                    }
                });
                findViewById(R.id.add_register_new).setVisibility(View.VISIBLE);
                findViewById(R.id.exchange_new).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.add_register_btn).setVisibility(View.GONE);
                findViewById(R.id.exchange_btn).setVisibility(View.GONE);
                findViewById(R.id.add_register_new).setVisibility(View.GONE);
                findViewById(R.id.exchange_new).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Line counts exist only after layout, so the check on the case history waits until the window
     * gains focus. The null guard covers focus arriving before initView has run on the relation-0
     * path. Example: 5 laid-out lines are clamped to 3 and the expand control shows the down
     * arrow; 2 lines leave the text unlimited and hide the control.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && case_history != null) {
            if (case_history.getLineCount() > 3) {
                case_history.setMaxLines(3);
                expandBtn.setVisibility(View.VISIBLE);
                expandUp.setVisibility(View.GONE);
                expandDown.setVisibility(View.VISIBLE);
            }
            else {
                case_history.setMaxLines(Integer.MAX_VALUE);
                expandBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds an ID card message from the current user to targetId and sends it on a background
     * task. It also writes a chat session straight away, without waiting for the send to finish.
     */
    private void sendIdCard(String targetId, String data) {

        // The same millisecond timestamp string serves as the message id, the id in both
        // broadcasts and the session's last message id.
        final String lastId = String.valueOf(System.currentTimeMillis());
        IdCardMessage idCardMessage = new IdCardMessage();
        idCardMessage.setFrom(net.eltatra.doctor.util2.PrefsHelper.getInstance().getCurrentUser());
        idCardMessage.setTo(targetId);
        idCardMessage.setData(data);
        idCardMessage.setMessageId(lastId);
        idCardMessage.setIsread(1);

        long currentTime = new Date().getTime();

        idCardMessage.setTime(currentTime);

        SendIdCardTask sendIdCardTask = new SendIdCardTask();

        // The handler ignores the Boolean result and broadcasts the message id in both ordered
        // broadcasts whether or not the send succeeded.
        sendIdCardTask.setOnPostExecuteHandler(new BaseAsyncTask.PostExecuteHandler<Boolean>() {
            @Override
            public void handle(Boolean result) {
                Intent intent = new Intent(Actions.ACTION_SNEDMESSAGE);
                intent.putExtra("MessageID", lastId);
                sendOrderedBroadcast(intent, null);
                intent = new Intent(Actions.MESSAGE_ADD_ACTION);
                intent.putExtra("messageID", lastId);
                sendOrderedBroadcast(intent, null);
                Toast.makeText(getApplicationContext(), "跳转到聊天", Toast.LENGTH_SHORT).show();

            }
        });

        TaskExecutor.execute(sendIdCardTask, idCardMessage);

        // 保存到会话
        ChatSession chatSession = new ChatSession();
        chatSession.setLastMessageId("" + lastId);
        chatSession.setPriority(idCardMessage.getTime());
        chatSession.setSessionType(SessionType.CHAT);
        chatSession.setTargetId(targetId);

        UserFriendDao userFriendDao = new UserFriendDao();

        // If the name lookup throws, the session is still saved, just without a name.
        try {
            chatSession.setSessionName(userFriendDao.getUserName(targetId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        chatSession.setSessionText(idCardMessage.getData());
        chatSession.setMessageType(idCardMessage.getMessageType());

        SessionDao sessionDao = new SessionDao();
        sessionDao.addSession(chatSession);
    }

    /**
     * Results from request 6328 only update the displayed name, and only when the result code is
     * 6329. Any other request that returns data is treated as a target picked for sending a card:
     * its "targetid" extra receives the viewed user's dpNumber, and the result code is not
     * checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode != 6328) {
            target_id = data.getStringExtra("targetid");
            sendIdCard(target_id, user.getDpNumber());
        }
        if (data != null && requestCode == 6328 && resultCode == 6329){
            tv_name.setText(data.getStringExtra("petName"));
        }
    }

    @Override
    public void onClick(View v) {
        getWindowManager().getDefaultDisplay().getWidth();
        switch (v.getId()) {
            // Back closes the screen; nothing is returned to the caller.
            case R.id.fm_btn_back:
                finish();
                LogUtils.e("bbb","......fm_btn_back.......");
                break;

            // The share button actually opens the remark editor; its result comes back through
            // onActivityResult under 6328.
            case R.id.frm_btn_share: {
                Intent shareIntent = new Intent(this, EditPetNameActivity.class);
                shareIntent.putExtra("friend", user_id);
                shareIntent.putExtra("petName", tv_name.getText().toString());
                startActivityForResult(shareIntent, 6328);
                break;
            }

            case R.id.patient_header:
                // Errors while opening the full-size header viewer are swallowed, so a tap that
                // fails does nothing.
                try {
                    Intent intent = IntentHelper.createIntent(this, SingleViewpagerActivity.class);
                    intent.putExtra("path", user.getHeader());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, 0);
                } catch (Exception e){

                }
                break;

            case R.id.patient_extend_btn:
                // The arrows swap each time the control is tapped, up meaning expanded.
                // TextExpander then changes the case history text itself.
                if(expandUp.getVisibility() == View.GONE) {
                    expandUp.setVisibility(View.VISIBLE);
                    expandDown.setVisibility(View.GONE);
                }
                else {
                    expandUp.setVisibility(View.GONE);
                    expandDown.setVisibility(View.VISIBLE);
                }
                TextExpander.expandTextView(case_history);
                break;

            case R.id.user_cases:
                Intent intent = IntentHelper.createIntent(this, PersonalIllcaseListActivity.class);
                // The case list receives user_id, which may be the fallback dpNumber set in
                // onCreate.
                intent.putExtra("userId", user_id);
                startActivity(intent);
                break;
            case R.id.btn_conversation:
                SessionHelper.startP2PSession(this,user_id);
                break;
            case R.id.btn_add_friend:
                // The dialog hands back the verification message the user typed. That message goes
                // out as a VERIFY_REQUEST, meaning the other side has to approve it.
                ConfirmDialog confirmDialog = new ConfirmDialog(PatientIntroduceActivity.this);
                confirmDialog.addFriendDialog();
                confirmDialog.setOnAddConfirmHandler(new ConfirmDialog.AddConfirmHandler() {
                    @Override
                    public void handle(String message, final DialogInterface dialog) {

                    VerifyType verifyType = VerifyType.VERIFY_REQUEST; // 发送好友请求
                    NIMClient.getService(FriendService.class).addFriend(new AddFriendData(user_id, verifyType, message))
                            .setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {
                                    Toast.makeText(getApplicationContext(), "请求发送成功！", Toast.LENGTH_SHORT).show();
                                    try {
                                        // The dialog closes only on success; on failure or
                                        // exception it stays open with a toast, so the user can
                                        // retry.
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(int code) {
                                    Toast.makeText(getApplicationContext(), "加好友失败  错误码:" + code, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    Toast.makeText(getApplicationContext(), "异常：" + exception.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                    }
                });

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_patient_introduce);
        // The database helper and DAO must exist before the user lookup below.
        myDB = new DoctorDatabaseHelper(this, "publicdata");
        docImpl = new UserFriendDao();

        user_id = getIntent().getStringExtra("user_id");
        user = docImpl.getFriendById(user_id);
        // A local friend record only counts if it has a non-empty dpNumber; otherwise the
        // serialized extra replaces it.
        if (user == null || user.getDpNumber() == null || "".equals(user.getDpNumber())) {
            user = (User) getIntent().getSerializableExtra("user_u");
            if (user != null)
                user_id = user.getDpNumber();
        }
        // Failures while loading the background image, including OutOfMemoryError, are logged and
        // the screen carries on without it.
        try {
            Glide.with(this).load(R.drawable.info_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(info_bg);
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        if(user != null)
            relation = user.getRelation();

        // 0 = 关系未知，需查询是否为好友
        if (relation == 0){
            final LoadingDialog loadingDialog = new LoadingDialog(PatientIntroduceActivity.this, "正在加载用户信息...");
            TaskExecutor.execute(new AsyncTask<String, Void, Integer>(){
                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                }

                @Override
                protected Integer doInBackground(String... params) {
                    // This local variable shadows the field, so the result reaches the field only
                    // through onPostExecute. It can only come back as 3 or 0; a non-friend, or an
                    // exception during the check, stays 0.
                    int relation = 0;
                    try {
                        if (NIMClient.getService(FriendService.class).isMyFriend(params[0])){
                            relation = 3;
                        }else {
                            // doInBackground runs off the UI thread, so the toast is posted back
                            // to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "不是好友", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return relation;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // This assignment comes first because initView reads the relation field when
                    // it decides which buttons to show.
                    PatientIntroduceActivity.this.relation = integer;
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    initView();
                    initData();
                }
            }, user_id);
        }
        else {
            initView();
            initData();
        }
    }

}
