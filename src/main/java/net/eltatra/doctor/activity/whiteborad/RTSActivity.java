/*
 * Runs one whiteboard session with a single peer account over RTSManager, either as the caller
 * (startSession) or as the callee (incomingSession). Both launchers clear a static flag, and
 * onCreate checks it so that only one instance is alive at a time. onCreate sets the session id
 * and then registers observers keyed by it. Accepting, or the callee agreeing, swaps the call
 * screen for the doodle board. A background picked from the camera or album is uploaded, and the
 * returned URL goes to the peer as a control command, which the peer's controlObserver downloads
 * and draws. Every exit path goes through onFinish, which saves a local call record once and
 * finishes.
 */
package net.eltatra.doctor.activity.whiteborad;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSOptions;
import com.netease.nimlib.sdk.rts.model.RTSTunData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.image.SignleAlbumActivity;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuItem2;
import net.eltatra.doctor.session.extension.ShakeAttachment;
import net.eltatra.doctor.storage.StorageUtil;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.ToastUtil;
import net.eltatra.doctor.util2.FileUtils;
import net.eltatra.doctor.widget.CircularImage;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The static needFinish and isBusy flags are shared by all instances: the launchers clear
 * needFinish, onCreate sets isBusy, and onDestroy restores both, so a second launch while a
 * session exists is closed or finished at once.
 */
public class RTSActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Source-type constants passed by callers as KEY_SOURCE; the extra is stored in the intent but
     * not read back here.
     */
    public static final int FROM_BROADCAST_RECEIVER = 0;
    public static final int FROM_INTERNAL = 1;
    /**
     * Intent extra keys: KEY_UID carries the peer account for outgoing calls, and KEY_RTS_DATA
     * carries the RTSData for incoming ones.
     */
    private static final String KEY_UID = "KEY_UID";
    private static final String KEY_INCOMING = "KEY_INCOMING";
    private static final String KEY_SOURCE = "KEY_SOURCE";
    private static final String KEY_RTS_DATA = "KEY_RTS_DATA";
    private static boolean needFinish = true; // 是否需要强制finish。要点：同时只能有一个该Activity的实例存在
    private static boolean isBusy = false; // 除重复启动的实例，都应该finish，当前会话保留

    private UserDao profileDao;
    private User user;

    private View startSessionLayout;
    private View sessionLayout;
    private CircularImage headImage;
    private TextView nameText;
    private TextView sessionStepText;
    private View calleeAckLayout;
    private Button acceptBtn;
    private Button rejectBtn;
    private Button endSessionBtn;
    private Button audioSwitchBtn;

    /**
     * 涂鸦板按钮
     */
    private Button backBtn;
    private Button clearBtn;
    private DoodleView doodleView;
    /**
     * Background bitmap used by initDoodleView when background is 1; it comes from a local file in
     * onActivityResult or a download in controlObserver.
     */
    private Bitmap doodleView_bitmap;

    /**
     * Local path of the last picked or captured background image; it is both decoded for display
     * and uploaded.
     */
    private String doodleView_path;
    private Button doodle_finish;
    private Button doodle_pic; //背景图
    private Button button_max;
    private Button button_small;
    private int w_parmas;
    private int h_parmas;
    /**
     * Chosen once in onCreate from KEY_INCOMING and decides which observer set is registered and
     * unregistered.
     */
    private boolean isIncoming = false;
    /**
     * Whether the peer's audio is heard; it starts false to match initAudioSwitch muting the peer.
     */
    private boolean audioOpen = false;
    /**
     * Set by the first onFinish call so that later calls from other callbacks neither save a
     * second record nor finish again.
     */
    private boolean finishFlag = false;

    private ToggleButton mTogBtn;
    /**
     * Key for every RTSManager call and observer registration; it is null until incoming() reads
     * it or startSession() receives it.
     */
    private String sessionId;
    private RTSData sessionInfo;
    private String account;

    /**
     * Caller entry point: clearing needFinish before startActivity is what lets the new instance's
     * onCreate proceed instead of finishing.
     */
    public static void startSession(Context context, String account, int sourceType) {
        needFinish = false;
        Intent intent = new Intent();
        intent.setClass(context, RTSActivity.class);
        intent.putExtra(KEY_UID, account);
        intent.putExtra(KEY_INCOMING, false);
        intent.putExtra(KEY_SOURCE, sourceType);
        context.startActivity(intent);
    }

    /**
     * Callee entry point; while isBusy is set, the new session is closed at once with no callback,
     * so only the current session is kept.
     */
    public static void incomingSession(Context context, RTSData info, int sourceType) {
        if (isBusy) {
            // 已经存在了，不要添加
            RTSManager.getInstance().close(info.getSessionId(), null);
        } else {
            needFinish = false;
            Intent intent = new Intent();
            intent.setClass(context, RTSActivity.class);
            // NEW_TASK is needed because the context may be a receiver rather than an activity;
            // SINGLE_TOP keeps an instance already on top from being stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(KEY_RTS_DATA, info);
            intent.putExtra(KEY_INCOMING, true);
            intent.putExtra(KEY_SOURCE, sourceType);
            context.startActivity(intent);
        }
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    /**
     * The order matters: the session id must be set (incoming() or outgoing()) before the
     * observers and the mute call use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Placeholder entry in the album selection list; getIntentArrayList strips it before the
        // list is passed to the album screen.
        dataList.add("camera_default");
        // needFinish is false only right after a launcher call; any other start of this activity
        // falls through to finish() without a layout.
        if (!needFinish) {
            isBusy = true;
            setContentView(R.layout.rts_activity);
            isIncoming = getIntent().getBooleanExtra(KEY_INCOMING, false);
            findViews();
            initActionBarButton();

            if (isIncoming) {
                incoming();
                registerInComingObserver(true);
            } else {
                // outgoing() runs startSession(), which fills sessionId synchronously, so
                // registerOutgoingObserver below sees the real id.
                outgoing();
                registerOutgoingObserver(true);
            }
            initAudioSwitch();
            registerCommonObserver(true);

        } else {
            finish();
        }
    }

    /**
     * Stops the board, unregisters with the same sessionId used at registration, and resets the
     * static flags so the next launcher call can open a new instance.
     */
    @Override
    protected void onDestroy() {
        if (doodleView != null)
            doodleView.end();
        super.onDestroy();
        registerInComingObserver(false);
        registerOutgoingObserver(false);
        registerCommonObserver(false);
        needFinish = true;
        isBusy = false;
        // The drag/draw switch is static on DoodleView, so it is reset here or the next session
        // would inherit the last toggle state.
        DoodleView.drawOrDrag = false;

    }

    /**
     * Left empty so the back key does nothing; the session can only be left through the close,
     * end, reject or finish controls or a session event.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Adds a "close" item to the action bar that asks for confirmation before endSession(); cancel
     * does nothing.
     */
    private void initActionBarButton() {
        TextView textView = ActionBarUtil.addRightClickableTextViewOnActionBar(this,
                getString(R.string.close));
        textView.setBackgroundResource(R.drawable.nim_message_input_send_normal);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogMaker.OnDialogActionListener listener = new DialogMaker.OnDialogActionListener() {

                    @Override
                    public void doOkAction() {
                        endSession();
                    }

                    @Override
                    public void doCancelAction() {
                    }
                };
                DialogMaker.createOkCancelDiolag(RTSActivity.this,
                        getString(R.string.end_session_tip_head),
                        getString(R.string.end_session_tip_content),
                        getString(R.string.ok), getString(R.string.cancel), true, listener)
                        .show();
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        doodleView.onResume();
    }

    /**
     * Binds the views and routes every plain button to onClick. It also wires the toggle, the seek
     * bar and the board size.
     */
    private void findViews() {
        startSessionLayout = findViewById(R.id.start_session_layout);
        sessionLayout = findViewById(R.id.session_layout);

        headImage = (CircularImage) findViewById(R.id.head_image);
        sessionStepText = (TextView) findViewById(R.id.session_step_text);
        nameText = (TextView) findViewById(R.id.name);
        calleeAckLayout = findViewById(R.id.callee_ack_layout);
        acceptBtn = (Button) findViewById(R.id.accept);
        rejectBtn = (Button) findViewById(R.id.reject);
        endSessionBtn = (Button) findViewById(R.id.end_session);

        doodleView = (DoodleView) findViewById(R.id.doodle_view);
        backBtn = (Button) findViewById(R.id.doodle_back);
        clearBtn = (Button) findViewById(R.id.doodle_clear);
        audioSwitchBtn = (Button) findViewById(R.id.audio_switch);

        doodle_finish = (Button) findViewById(R.id.doodle_finish);
        doodle_pic = (Button) findViewById(R.id.doodle_pic);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        button_small = (Button) findViewById(R.id.button_small);
        button_max = (Button) findViewById(R.id.button_max);
        mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);

        acceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        endSessionBtn.setOnClickListener(this);
        audioSwitchBtn.setOnClickListener(this);

        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        doodle_finish.setOnClickListener(this);
        doodle_pic.setOnClickListener(this);
        button_max.setOnClickListener(this);
        button_small.setOnClickListener(this);

        // The toggle writes its checked state straight into the static DoodleView.drawOrDrag; both
        // branches assign the same value.
        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DoodleView.drawOrDrag = isChecked;
                } else {
                    DoodleView.drawOrDrag = isChecked;
                }
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Example: dragging to 0 sets a paint size of 1, and 12 sets 12; the toast echoes
                // the size actually applied.
                if (progress == 0) {        //为了避免进度为0的时候影响
                    progress = 1;
                }
                doodleView.setPaintSize(progress);

                ToastUtil.showToast(progress + "");
            }
        });
        // Makes the board a square whose side is the screen width rounded down to a multiple of
        // 100, for example 1080 gives 1000 by 1000, and publishes that side through the static
        // DoodleView.boardWidth.
        float width = 1f * ScreenUtil.screenWidth;
        ViewGroup.LayoutParams lp = doodleView
                .getLayoutParams();
        lp.width = ((int) (width / 100)) * 100;
        lp.height = lp.width;
        doodleView.setLayoutParams(lp);
        DoodleView.boardWidth = lp.width;
    }

    /**
     * Looks up the peer through UserFriendDao by the current account and shows its real name and
     * header image. It needs account to be set first.
     */
    private void initAccountInfoView() {
        profileDao = new UserFriendDao();
        user = profileDao.getFriendById(account);
        nameText.setText(user.getRealName());
        String headerUrl = user.getHeader();
        ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(headerUrl), headImage, ImageLoader2.getDefaultDisplayOptions());
    }

    /**
     * The callee sees the accept/reject pair and no end button; initStartSessionViews shows the
     * opposite for the caller.
     */
    private void initIncomingSessionViews() {

        initAccountInfoView();
        sessionStepText.setText(R.string.receive_session);
        calleeAckLayout.setVisibility(View.VISIBLE);
        endSessionBtn.setVisibility(View.GONE);
        startSessionLayout.setVisibility(View.VISIBLE);
    }

    private void initStartSessionViews() {
        initAccountInfoView();
        sessionStepText.setText(R.string.start_session);
        calleeAckLayout.setVisibility(View.GONE);
        endSessionBtn.setVisibility(View.VISIBLE);
        startSessionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the RTSData that incomingSession put in the intent; account and sessionId come from it
     * rather than from KEY_UID.
     */
    private void incoming() {

        sessionInfo = (RTSData) getIntent().getSerializableExtra(KEY_RTS_DATA);
        account = sessionInfo.getAccount();
        sessionId = sessionInfo.getSessionId();
        initIncomingSessionViews();
    }

    /**
     * The peer account comes from KEY_UID; startSession then assigns sessionId or finishes the
     * screen.
     */
    private void outgoing() {

        account = getIntent().getStringExtra(KEY_UID);
        initStartSessionViews();
        startSession();
    }

    /**
     * Only the callee registers for multi-client acknowledgements, and only the caller for the
     * callee's accept/reject; both use the session id already set.
     */
    private void registerInComingObserver(boolean register) {
        RTSManager.getInstance().observeOnlineAckNotification(this.sessionId, onlineAckObserver, register);
    }

    private void registerOutgoingObserver(boolean register) {
        RTSManager.getInstance().observeCalleeAckNotification(this.sessionId, calleeAckEventObserver, register);
    }

    /**
     * Shared by both roles: channel state, hang-up, incoming data, timeouts and control commands,
     * all bound to this sessionId and removed with the same call passing false.
     */
    private void registerCommonObserver(boolean register) {
        RTSManager.getInstance().observeChannelState(this.sessionId, channelStateObserver, register);
        RTSManager.getInstance().observeHangUpNotification(this.sessionId, endSessionObserver, register);
        RTSManager.getInstance().observeReceiveData(this.sessionId, receiveDataObserver, register);
        RTSManager.getInstance().observeTimeoutNotification(this.sessionId, timeoutObserver, register);
        RTSManager.getInstance().observeControlNotification(this.sessionId, controlObserver, register);
    }

    /**
     * Every session starts with the peer muted and the closed-audio icon, which matches audioOpen
     * starting false.
     */
    private void initAudioSwitch() {
        //对方有没有声音，默认关闭别人的声音
        RTSManager.getInstance().setMute(sessionId, true);
        audioSwitchBtn.setBackgroundResource(R.drawable.icon_audio_close);
    }

    /**
     * Toggles hearing the peer and tells the peer with a control command. On the first press
     * audioOpen becomes true, setMute gets false and the text sent is "对方静音关闭".
     */
    private void audioSwitch() {
        // 对方的声音
        audioOpen = !audioOpen;
        RTSManager.getInstance().setMute(sessionId, !audioOpen);
        audioSwitchBtn.setBackgroundResource(audioOpen ? R.drawable.icon_audio_open : R.drawable.icon_audio_close);
        // The "对方静音" prefix is what the receiving controlObserver checks so that this text is not
        // mistaken for a background image URL.
        String audioControlCommand = "对方静音" + (audioOpen ? "关闭" : "开启");
        RTSManager.getInstance().sendControlCommand(sessionId, audioControlCommand, new RTSCallback<Void>() {

            @Override
            public void onFailed(int code) {
                Toast.makeText(RTSActivity.this, "控制协议发送失败, code =" + code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(RTSActivity.this, "控制协议发送异常, e=" + exception.toString(), Toast.LENGTH_SHORT).show();
            }

            // audioOpen is read again at callback time, so the toast reflects the state when the
            // send completes.
            @Override
            public void onSuccess(Void aVoid) {
                String contentStr = "静音" + (audioOpen ? "关闭" : "开启");
                Toast.makeText(RTSActivity.this, contentStr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the AUDIO and TCP tunnels with recording on both and an offline push that names the
     * account. The SDK returns sessionId synchronously, and success or failure arrives later in
     * the callback.
     */
    private void startSession() {
        // 开启音频和TCP两个通道
        List<RTSTunType> types = new ArrayList<>(1);
        types.add(RTSTunType.AUDIO);
        types.add(RTSTunType.TCP);
        String apnsSoundName = account + "发起一个会话";
        String extendMessage = "extra_data";
        RTSOptions rtsOptions = new RTSOptions().setRecordAudioTun(true).setRecordTCPTun(true);
        // 设置离线推送
        RTSNotifyOption notifyOption = new RTSNotifyOption();
        notifyOption.apnsContent = apnsSoundName;
        notifyOption.extendMessage = extendMessage; // 设置消息扩展字段
        // 主动请求方请求连接，设置rtsOptions为有录制功能，设置rtsNotifyOption为有离线推送
        sessionId = RTSManager.getInstance().start(account, types, rtsOptions, notifyOption, new RTSCallback<RTSData>() {

            // On success, sends the peer a custom ShakeAttachment message built with byte 0 and
            // adds it to the local message list first.
            @Override
            public void onSuccess(RTSData param) {
                ShakeAttachment attachment = new ShakeAttachment((byte) 0);
                IMMessage message = MessageBuilder.createCustomMessage(account, SessionTypeEnum.P2P, attachment.getContent(), attachment);
                MessageNotifier.getInstance().notifyAddMessage(message);
                NIMClient.getService(MsgService.class).sendMessage(message, false);
            }

            @Override
            public void onFailed(int code) {
                // 11001 gets its own offline message; any other code goes into the generic failure
                // toast. Both go through onFinish as self-ended.
                if (code == 11001) {
                    Toast.makeText(RTSActivity.this, "对方不在线", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RTSActivity.this, "发起会话失败,code=" + code, Toast.LENGTH_SHORT).show();
                }
                RTSActivity.this.onFinish();
            }

            @Override
            public void onException(Throwable exception) {
                RTSActivity.this.onFinish();
            }
        });

        // A null id means start() refused the session at once; per the toast, only one session may
        // hold the audio channel.
        if (sessionId == null) {
            // 会话未能开启
            Toast.makeText(this, "发起会话失败,音频通道同时只能有一个会话开启", Toast.LENGTH_SHORT).show();
            onFinish();
        }
    }

    /**
     * Asks the SDK to close the session and finishes right away without waiting for the close
     * result; the callbacks only log.
     */
    private void endSession() {
        RTSManager.getInstance().close(sessionId, new RTSCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.e("RTSActivity", aVoid + "");

            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {
                LogUtils.e("RTSActivity", throwable + "");


            }
        });
        onFinish();
    }

    /**
     * Accepts with the same recording options as the caller; the board is shown only if the SDK
     * reports true.
     */
    private void acceptSession() {
        RTSOptions rtsOptions = new RTSOptions().setRecordAudioTun(true).setRecordTCPTun(true);
        RTSManager.getInstance().accept(sessionId, rtsOptions, new RTSCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean param) {
                if (param) {
                    acceptView();
                }
            }

            @Override
            public void onFailed(int code) {
                // -1 is treated as the audio channel being held by another session; other codes
                // are shown raw. Either way the screen finishes.
                if (code == -1) {
                    Toast.makeText(RTSActivity.this, "接受会话失败,音频通道同时只能有一个会话开启", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RTSActivity.this, "接受会话失败, code=" + code, Toast.LENGTH_SHORT).show();
                }
                RTSActivity.this.onFinish();
            }

            @Override
            public void onException(Throwable exception) {
                RTSActivity.this.onFinish();
            }
        });
    }

    /**
     * Hides the call screen and shows the board; it is reached by the callee after accept succeeds
     * and by the caller after an agree with ready tunnels.
     */
    private void acceptView() {
        startSessionLayout.setVisibility(View.GONE);
        sessionLayout.setVisibility(View.VISIBLE);
        initDoodleView();
    }

    /**
     * Caller side: an agree shows the board only when the tunnels are ready, and a reject ends the
     * screen with the record stored as incoming.
     */
    private Observer<RTSCalleeAckEvent> calleeAckEventObserver = new Observer<RTSCalleeAckEvent>() {
        @Override
        public void onEvent(RTSCalleeAckEvent event) {
            if (event.getEvent() == RTSEventType.CALLEE_ACK_AGREE) {
                if (event.isTunReady()) {
                    acceptView();
                }
            } else if (event.getEvent() == RTSEventType.CALLEE_ACK_REJECT) {
                RTSActivity.this.onFinish(false);
            }
        }
    };

    /**
     * 通道状态观察者实现
     */
    private RTSChannelStateObserver channelStateObserver = new RTSChannelStateObserver() {

        @Override
        public void onConnectResult(RTSTunType tunType, int resultCode) {

        }

        // Only the audio tunnel turns on the speaker, once it is established.
        @Override
        public void onChannelEstablished(RTSTunType tunType) {
            // 通道就绪
            if (tunType == RTSTunType.AUDIO) {
                // 音频通道建立后打开扬声器
                RTSManager.getInstance().setSpeaker(sessionId, true);
            }
        }

        // Losing TCP ends the whole session. Losing audio only switches the peer back to muted,
        // and only if it was audible, through audioSwitch, which also sends a control command.
        @Override
        public void onDisconnectServer(RTSTunType tunType) {
            // 连接断开，需要请求结束会话
            if (tunType == RTSTunType.TCP) {
                Toast.makeText(RTSActivity.this, "TCP通道断开，自动结束会话", Toast.LENGTH_SHORT).show();
                endSession();
            } else if (tunType == RTSTunType.AUDIO) {
                if (audioOpen) {
                    audioSwitch();
                }
            }
        }

        @Override
        public void onNetworkStatusChange(RTSTunType tunType, int netStatus) {
        }

        // Any tunnel error ends the session through endSession, which closes on the SDK side and
        // then finishes.
        @Override
        public void onError(RTSTunType tunType, int errorCode) {
            // 连接出错，需要请求结束会话
            endSession();
        }

        @Override
        public void onRecordInfo(RTSTunType type, String file) {
            // 录制结束通知，回传录制文件路径
            LogUtils.i("RTS", "onRecordInfo, tunType=" + type.toString() + ", file=" + file);
        }
    };

    /**
     * 挂断通知（对方主动请求挂断会话或对话被挂断）
     */
    private Observer<RTSCommonEvent> endSessionObserver = new Observer<RTSCommonEvent>() {

        // Every hang-up event from the peer ends the screen with isSelf false, so the saved record
        // is marked as coming from the peer.
        @Override
        public void onEvent(RTSCommonEvent event) {
            Toast.makeText(RTSActivity.this, R.string.target_has_end_session, Toast.LENGTH_SHORT).show();
            RTSActivity.this.onFinish(false);
        }
    };

    /**
     * RTS数据通知
     */
    private Observer<RTSTunData> receiveDataObserver = new Observer<RTSTunData>() {
        // Decodes exactly data.getLength() bytes as UTF-8 and passes the text with the session id
        // to GridItemViewHolder; on a decoding failure a fixed placeholder is passed instead.
        @Override
        public void onEvent(RTSTunData data) {
            String content = "";
            try {
                content = new String(data.getData(), 0, data.getLength(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                content = "[parse bytes error]";
            }

            GridItemViewHolder.getInstance().onReceive(sessionId, content);
        }
    };

    /**
     * 接收被呼叫方多端响应结果
     */
    private Observer<RTSOnlineAckEvent> onlineAckObserver = new Observer<RTSOnlineAckEvent>() {
        // Callee side: events with client type 1 are ignored. Any other type means another client
        // of the same account handled the call, so this screen ends after a toast.
        @Override
        public void onEvent(RTSOnlineAckEvent event) {
            // 被呼叫方的多端响应
            if (event.getClientType() != 1) {
                // Types 4 and 16 get a named client and an accept or reject wording; any other
                // type gets the generic "handled elsewhere" toast.
                String clientName = "";
                switch (event.getClientType()) {
                    case 4:
                        clientName = "Windows";
                        break;
                    case 16:
                        clientName = "Web";
                        break;
                    default:
                        clientName = null;
                        break;
                }
                if (clientName != null) {
                    String answer = event.getEvent() == RTSEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE ? "接受" : "拒绝";
                    Toast.makeText(RTSActivity.this, "白板演示已在" + clientName + "端被" + answer, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(RTSActivity.this, "白板演示已在其他端处理", Toast.LENGTH_SHORT).show();
                }
                RTSActivity.this.onFinish();
            }
        }
    };

    /**
     * 接收被呼叫方响应超时通知
     */
    private Observer<RTSTimeOutEvent> timeoutObserver = new Observer<RTSTimeOutEvent>() {
        // The caller's timeout uses the resource string and every other timeout uses the fixed
        // text; both finish as self-ended.
        @Override
        public void onEvent(RTSTimeOutEvent event) {
            String tip;
            if (event == RTSTimeOutEvent.OUTGOING_TIMEOUT) {
                tip = getString(R.string.callee_ack_timeout);
            } else {
                tip = "超时未处理，自动结束";
            }
            Toast.makeText(RTSActivity.this, tip, Toast.LENGTH_SHORT).show();
            RTSActivity.this.onFinish();
        }
    };
    /**
     * 控制命令携带背景图地址，下载后设为画板背景；对方开关声音的命令（"对方静音..."）不是地址，不处理
     */
    private Observer<RTSControlEvent> controlObserver = new Observer<RTSControlEvent>() {
        @Override
        public void onEvent(final RTSControlEvent rtsControlEvent) {
            // audioSwitch on the peer's side builds this prefix, so a mute notice returns here
            // before any download starts.
            if (rtsControlEvent.getCommandInfo().startsWith("对方静音")) {
                return;
            }
            // The download runs off the main thread; its result is applied on the UI thread, where
            // background is set to 1 so initDoodleView takes the bitmap path.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    final Bitmap bitmap = BitmapUtil2.returnBitmap(rtsControlEvent.getCommandInfo());
                    // 下载在工作线程，画板的设置回到主线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doodleView_bitmap = bitmap;
                            background = 1;
                            initDoodleView();  //执行初始化
                        }
                    });
                }
            }.start();
        }
    };

    /**
     * background selects the board setup in initDoodleView: 1 means draw over doodleView_bitmap,
     * and 0, the start value, means the plain board.
     */
    private int screenW, screenH;
    private String path_String;
    /**
     * File name of the last camera capture, a generated GUID plus ".jpg", in the image storage
     * directory.
     */
    private String key_backGround;
    private int background = 0;

    /**
     * Shows a two-item menu; both items start an activity for a result that onActivityResult
     * handles with the matching request code.
     */
    public void getImage() {
        MenuDialog menu1 = new MenuDialog(this, "选择图片");
        MenuItem2 menuItem1 = new MenuItem2("相册", new MenuItem2.MenuItemListener() {

            @Override
            public void handleClick() {
                Intent intent = new Intent(RTSActivity.this, SignleAlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
                intent.putExtras(bundle);
                // The album gets the current selection list without the "default" placeholder
                // entries.
                startActivityForResult(intent, SELECT_PICTURE);
            }
        });
        MenuItem2 menuItem2 = new MenuItem2("拍照", new MenuItem2.MenuItemListener() {

            @Override
            public void handleClick() {
                // 调用系统的相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture target file is kept in the file field because the camera returns no
                // path; onActivityResult reads it back for SELECT_CAMER.
                key_backGround = StringUtils.generateGUID() + ".jpg";
                file = new File(StorageUtil.getDirectory(StorageUtil.DirectoryType.IMAGE),
                        key_backGround);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, SELECT_CAMER);
            }
        });
        menu1.addMenuItem(menuItem1);
        menu1.addMenuItem(menuItem2);
        menu1.show();
    }

    private File file = null;
    private File photeFile = null;
    private Bitmap photo;
    private SurfaceHolder sfh;
    private SeekBar seekbar;
    private int isUpdateNum;    //更新次数
    /**
     * Static, so the surface size set by the zoom buttons carries over to later sessions in the
     * same process.
     */
    private static int surfaceWidth = 1280;
    private static int surfaceHeight = 720;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from an album pick.
     */
    private static final int SELECT_CAMER = 98;
    private static final int SELECT_PICTURE = 99;
    /**
     * Selection list handed to the album screen; it starts with the "camera_default" placeholder
     * added in onCreate and is cleared after a pick.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private boolean flag = true;


    /**
     * Routes every button bound in findViews. Finish, end and reject all go through endSession,
     * which closes the session and finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doodle_back:
                doodleBack();
                break;
            case R.id.doodle_clear:
                clear();
                break;
            case R.id.doodle_finish:
                endSession();
                break;
            case R.id.end_session:
                endSession();
                break;
            case R.id.accept:
                acceptSession();
                break;
            case R.id.reject:
                endSession();
                break;
            case R.id.audio_switch:
                audioSwitch();
                break;

            case R.id.doodle_pic:
                // Drops any previous photo bitmap reference before opening the picker.
                if (photo != null) {
                    photo = null;
                }
                getImage();
                break;

            case R.id.button_max:
                // Each press lowers the surface buffer width by 100 and sets the height to 9/10 of
                // it, for example 1280 becomes 1180 by 1062.
                surfaceWidth -= 100;
                surfaceHeight = surfaceWidth * 9 / 10;
                doodleView.getHolder().setFixedSize(surfaceWidth, surfaceHeight);
                break;

            case R.id.button_small:
                // Each press raises the width by 100 with the height at 9/10, for example 1280
                // becomes 1380 by 1242, before the lower bounds below.
                surfaceWidth += 100;
                surfaceHeight = surfaceWidth * 9 / 10;
                if (surfaceWidth < w_parmas) {
                    surfaceWidth = h_parmas;
                }
                if (surfaceHeight < h_parmas) {
                    surfaceHeight = h_parmas;
                }
                doodleView.getHolder().setFixedSize(surfaceWidth, surfaceHeight);
                break;
        }
    }

    private void clear() {
        doodleView.clear();
    }

    private void doodleBack() {
        doodleView.paintBack();
    }

    /**
     * Ends the screen as a session this side closed; the record keeps the default direction and
     * sender.
     */
    private void onFinish() {
        onFinish(true);
    }

    /**
     * Runs once per instance. It stores a local ShakeAttachment message built with byte 1, marking
     * it as incoming from the peer when isSelf is false, and then finishes.
     */
    private void onFinish(boolean isSelf) {
        if (!finishFlag) {
            finishFlag = true;
            ShakeAttachment attachment = new ShakeAttachment((byte) 1);
            IMMessage message = MessageBuilder.createCustomMessage(account, SessionTypeEnum.P2P, attachment.getContent(), attachment);// 构造消息content和备用字段

            // 存消息到本地数据库
            if (!isSelf) {

                message.setFromAccount(account); //来自他人的呼叫
                message.setDirect(MsgDirectionEnum.In);
            }
            message.setStatus(MsgStatusEnum.success);
            // The message is only saved locally with success status, not sent, so both sides keep
            // their own call record.
            NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);

            finish();
        }
    }

    /**
     * Called when the board is first shown and again each time a new background arrives. It
     * registers the path action, sets up the board with or without the background bitmap, and then
     * computes the touch offset.
     */
    private void initDoodleView() {
        // 注册路径绘制的动作类型
        ActionTypeRegistry.getInstance().addSupportActionType(ActionType.Path.getValue(), Logger.class);
        // With background 1, the board is initialised with doodleView_bitmap; otherwise it uses
        // init with -1.
        if (1 == background) {
            doodleView.init2(sessionId, account, DoodleView.Mode.BOTH, doodleView_bitmap, this);
        } else {
            doodleView.init(sessionId, account, DoodleView.Mode.BOTH, -1, this);
        }

        // 让SurfaceView背景透明
        doodleView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // 设置画笔默认属性
        doodleView.setPaintSize(5);
        doodleView.setPaintType(ActionType.Path.getValue());

        // 延迟计算画板偏移，等待布局完成
        new Handler(this.getMainLooper()).postDelayed(new Runnable() {
            // Runs 50 ms after setup so the layout is done; the offset is the board's position
            // relative to the screen top.
            @Override
            public void run() {
                TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[]{
                        android.R.attr.actionBarSize});
                float actionBarHeight = actionbarSizeTypedArray.getDimension(0, 0);
                Log.i("Doodle", "actionBarHeight =" + actionBarHeight);
                //获取状态栏高度
                Rect frame = new Rect();
                RTSActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                Log.i("Doodle", "statusBarHeight =" + statusBarHeight);
                // 画板离父控件的距离
                int doodleView_top = doodleView.getTop();

                Log.i("Doodle", "doodleView marginTop =" + doodleView_top);
                int doodleView_paddingLeft = doodleView.getLeft();
                Log.i("Doodle", "doodleView marginLeft =" + doodleView_paddingLeft);
                // Example: an action bar of 168 px, a status bar of 72 px and a board top of 300
                // px give an offsetY of 540, with offsetX equal to the board's left edge.
                float client1_offsetY = actionBarHeight + statusBarHeight + doodleView_top;
                float client1_offsetX = doodleView_paddingLeft;
                doodleView.setPaintOffset(client1_offsetX, client1_offsetY);
                Log.i("Doodle", "client1 offsetX = " + client1_offsetX + ", offsetY = " + client1_offsetY);
            }
        }, 50L);
    }

    /**
     * 去除list中含default的占位项
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> paths) {
        // Keeps only entries without "default", so ["camera_default"] becomes an empty list; a new
        // list is returned and the input is left unchanged.
        ArrayList<String> dataList = new ArrayList<String>();
        for (String path : paths) {
            if (!path.contains("default")) {
                dataList.add(path);
            }
        }
        return dataList;
    }

    /**
     * Any successful result clears the board first, even before the request code is checked, so
     * the old drawing is lost when a new background is chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            clear();//清空画板
        }
        switch (requestCode) {
            case SELECT_CAMER:
                // The camera path runs only on success with a target file set: the image is
                // uploaded for the peer, decoded locally and drawn as the background.
                if (file != null && resultCode == RESULT_OK) {
                    String pathImage = ImageUtil.getPathByCameraFile(RTSActivity.this, file);
                    doodleView_path = pathImage;
                    upLoadImage(doodleView_path, SELECT_CAMER);
                    doodleView_bitmap = BitmapFactory.decodeFile(doodleView_path);
                    background = 1;
                    initDoodleView();
                }
                break;
            case SELECT_PICTURE:
                // Only the first returned path is used. The compress-and-save step is wrapped so
                // that its failure does not stop the upload or the local display below.
                if (data != null) {
                    Bundle b = data.getExtras();
                    ArrayList<String> tempDataList = (ArrayList<String>) b.getSerializable("dataList");
                    if (tempDataList != null && tempDataList.size() > 0) {
                        try {
                            LogUtils.i(getClass().getName(), "path:" + tempDataList.get(0));
                            // 压缩并保存
                            Bitmap b1 = BitmapUtil2.getImageFromFileWithHighResolution(tempDataList.get(0),
                                    1000f, 1000f);
                            BitmapUtil2.saveBitmapToFile(b1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Clearing the list means the next album pick starts with no preselected
                        // entries.
                        dataList.clear();
                        doodleView_path = tempDataList.get(0);
                        doodleView_bitmap = BitmapFactory.decodeFile(doodleView_path);
                        upLoadImage(doodleView_path, SELECT_PICTURE);
                        background = 1;
                        initDoodleView();
                    }
                }
                break;
        }
    }

    /**
     * Uploads the image at path in the background, parses the first URL from the reply and sends
     * it to the peer with notifyPic; the type argument is not read.
     */
    public void upLoadImage(final String path, int type) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                File file = null;
                HttpClient httpClient = null;
                try {
                    // Multipart POST with "thumbnail" set to "sml" and the scaled file as
                    // "images". Any exception is printed, and the method then returns null.
                    HttpPost post = new HttpPost(ServerSetting.apply("http://203.0.113.10:18680/DoctorAPI/api/upload/images"));
                    MultipartEntity entitys = new MultipartEntity();
                    //sml表示长边的长度
                    StringBody type = new StringBody("sml");
                    entitys.addPart("thumbnail", type);
                    file = FileUtils.zoomToFix(path, 100);
                    FileBody fileStrem = new FileBody(file);
                    entitys.addPart("images", fileStrem);
                    LogUtils.i(getClass().getName(), "path：" + path);
                    // 发送POST请求
                    httpClient = new DefaultHttpClient();
                    post.setEntity(entitys);

                    HttpResponse hr = httpClient.execute(post);
                    HttpEntity httpEntity = hr.getEntity();
                    return EntityUtils.toString(httpEntity, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                	// Shuts the connection manager down on both success and failure once the body
                	// string has been read.
                	if (httpClient != null) httpClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String resultString) {
                // A blank reply or one without "[" is treated as a failed upload, and nothing is
                // sent to the peer.
                if (StringUtils.isNullOrBlank(resultString) || !resultString.contains("[")) {
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
                } else {
                    LogUtils.e("RTSActivity", resultString + "");
                    // Takes the first quoted entry after "[". For example, ["a.jpg","b.jpg"]
                    // splits on "\"," into ["a.jpg, then on "[" into "a.jpg, and removing the
                    // quotes gives a.jpg.
                    String doodle_ground = resultString.split("\",")[0].split("\\[")[1].replace("\"", "");
                    LogUtils.e("RTSActivity", "doodle_ground=" + doodle_ground);
                    notifyPic(doodle_ground);   //url地址,发送
                }
            }
        }.execute();
    }

    /**
     * Sends the uploaded image URL as a control command; the peer's controlObserver downloads it
     * and sets it as its board background.
     */
    public void notifyPic(String path) {
        RTSManager.getInstance().sendControlCommand(sessionId, path, new RTSCallback<Void>() {

            @Override
            public void onFailed(int code) {
                Toast.makeText(RTSActivity.this, "控制协议发送失败, code =" + code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(RTSActivity.this, "控制协议发送异常, e=" + exception.toString(), Toast.LENGTH_SHORT).show();
            }

            // Nothing happens on success; the local board already shows the image from
            // onActivityResult.
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
    }
}
