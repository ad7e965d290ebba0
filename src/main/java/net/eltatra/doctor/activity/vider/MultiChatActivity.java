/*
 * Runs a full-screen multi-party audio/video call on Android with the NRtc SDK. onCreate reads
 * call and clinic details from the launching Intent and settings from the default shared
 * preferences, creates the engine and joins a channel. Engine callbacks then place users in the
 * large view (preview_holder_0) or one of nine small tiles. Each ChatUser records its state and
 * the RenderHolder it is drawn in, and each container's view tag points back to its user; an
 * untagged container counts as a free slot, and findEmptyHolder, refreshHolder and the lookup
 * helpers rely on this. currentUid names the large-view user, and tapping a tile swaps that user
 * into the large view. A background thread ticks an elapsed-time label, and leave() finishes the
 * activity only once onLeftChannel arrives.
 */
package net.eltatra.doctor.activity.vider;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nrtc.sdk.NRtc;
import com.netease.nrtc.sdk.NRtcCallback;
import com.netease.nrtc.sdk.NRtcOptional;
import com.netease.nrtc.sdk.SessionStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.ClinicResult;
import net.eltatra.doctor.bean.ConsultationRecord;
import net.eltatra.doctor.g.SerializableMap;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * Implements NRtcCallback so the engine's events arrive here, and View.OnClickListener to receive
 * taps on the nine small tiles, which onClick routes to changeUI.
 */
public class MultiChatActivity extends Activity implements NRtcCallback, View.OnClickListener {

    /**
     * Context-menu item ids. onCreateContextMenu adds them and onContextItemSelected dispatches on
     * them, so the values only need to be distinct.
     */
    private static final int MENU_QUIT = 1;
    private static final int MENU_SWITCH_CAMERA = 2;
    private static final int MENU_SELECTED = 3;
    private static final int MENU_SWITCH_RENDER = 5;
    private static final int MENU_AUDIO_MUTED = 10;
    private static final int MENU_VIDEO_MUTED = 11;
    private static final int MENU_SNAPSHOT = 20;
    private static final int MENU_RECORD = 30;
    private static final int MENU_ROLE = 40;
    /**
     * The local user's id, taken from the Intent (default 100). It is passed to joinChannel and
     * marks the local user's tile in the context menu.
     */
    private long uid;
    private String channelName;
    private boolean videoEnabled;
    private boolean audience;
    private String token;
    private boolean multi;
    /**
     * Epoch milliseconds at which the clinic started. If the extra is absent it defaults to two
     * hours before now, and initDate turns it into the timer's starting value.
     */
    private long clinicStartTime;

    private LinearLayout video_camera;
    private LinearLayout anim_ll;
    private RelativeLayout function;
    private LinearLayout voice;
    private ImageView microphone_open;
    private ImageButton bt_exit;
    /**
     * Flips on each large-view tap and starts out true. Whenever a tap leaves it true, an
     * auto-hide is posted, and autoHideRunnable acts only while it is still true.
     */
    private boolean isStartExitAnim = false;
    /**
     * The four animators are created on first use and then reused, so the "end" animators keep the
     * heights measured when they were built.
     */
    private ObjectAnimator startScaleAnimation;
    private ObjectAnimator endScaleAnimation;
    private ObjectAnimator startExitAnimation;
    private ObjectAnimator endExitAnimation;
    /**
     * Created while the activity is constructed, so it posts autoHideRunnable to that thread's
     * looper.
     */
    private Handler AnimHandler = new Handler();

    /**
     * Twenty slots, of which componentFromLayout fills only 0 to 9; the rest stay null. Slot 0 is
     * the large view and has no label row, and slot k (1 to 9) pairs with textViewList index k-1.
     */
    private RenderHolder[] holders = new RenderHolder[20];
    /**
     * ChatUser does not override equals or hashCode, so the set compares users by identity and
     * lookups by uid go through findUser.
     */
    private Set<ChatUser> users = new HashSet<ChatUser>();

    private boolean videoAutoCrop;
    private boolean videoAutoRotate;
    /**
     * Stored in preferences as a string and parsed in configFromPreference.
     */
    private int videoQuality;
    private boolean serverRecordAudio;
    private boolean serverRecordVideo;
    private boolean defaultFrontCamera;
    private boolean autoCallProximity;

    /**
     * Set by onCallEstablished. Until then refreshHolder only toggles visibility, and the context
     * menu leaves out call-dependent items.
     */
    private boolean isCallEstablished = false;
    private NRtc nrtc;

    /**
     * Bound to the main looper. Click and menu handlers post engine calls here, so those calls run
     * after the current event finishes, still on the main thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    //人数
    private static int person_number = 1;

    /**
     * The user whose tile opened the context menu. onCreateContextMenu sets it, and
     * onContextItemSelected reads it and then clears it.
     */
    private ChatUser actionUser = null;

    /**
     * Name labels for tiles 1 to 9, collected in order into textViewList.
     */
    private TextView name1, name2, name3, name4, name5, name6, name7, name8, name9;
    private List<TextView> textViewList;
    /**
     * Maps identifier strings from the clinic details (patient, creator and qualifying doctors'
     * dpnumber) to display names. onUserJoined looks up each remote uid zero-padded to 8
     * characters and ignores users with no non-empty name.
     */
    private Map<String, String> nameMap;
    private TextView time;
    /**
     * Holds {hour, minute, second}. initDate writes it before componentFromLayout starts the timer
     * thread that reads it, so that order in onCreate matters.
     */
    private int[] timeArr = {0, 0, 0};
    /**
     * Interrupted in onDestroy, which ends its loop.
     */
    private Thread timeThread;
    private ClinicResult details;
    /**
     * The preview_holder_1 to _9 fields are used only to attach this activity as their click
     * listener.
     */
    private RelativeLayout preview_holder_1;
    private RelativeLayout preview_holder_2;
    private RelativeLayout preview_holder_3;
    private RelativeLayout preview_holder_4;
    private RelativeLayout preview_holder_5;
    private RelativeLayout preview_holder_6;
    private RelativeLayout preview_holder_7;
    private RelativeLayout preview_holder_8;
    private RelativeLayout preview_holder_9;

    private SerializableMap serializableMap;

    /**
     * A hint shown only in audience mode, and hidden again once a remote user is accepted in
     * onUserJoined.
     */
    private TextView multi_on_man_textview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature must come before setContentView, and Android
        // throws if a feature is requested after content is set. The configuration steps must come
        // before the engine is built from them.
        super.onCreate(savedInstanceState);
        setScreenOnFlag();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.multi_chat_layout);
        configFromIntent(getIntent());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        configFromPreference(pref);
        // Runs before componentFromLayout because the timer thread copies timeArr as soon as it
        // starts.
        initDate();
        componentFromLayout();

        // The counter is static and outlives any single activity instance, so it restarts at 1
        // (the local user) for each new call screen.
        person_number = 1;

        // Every engine option comes from the preference values read just above.
        NRtcOptional optional = new NRtcOptional();
        optional.setVideoQuality(videoQuality)
                .setDefaultFrontCamera(defaultFrontCamera)
                .enableServerRecordAudio(serverRecordAudio)
                .enableServerRecordVideo(serverRecordVideo)
                .enableVideoCrop(videoAutoCrop)
                .enableVideoRotate(videoAutoRotate);
        nrtc = NRtc.create(this, this, optional);

        // The mode argument is 2 with video and 1 without, and the role is 1 for audience and 0
        // otherwise. ChatUser.rtcMode and ChatUser.role use the same encodings, and refreshHolder
        // attaches a render only for role 0.
        nrtc.joinChannel("YOUR_NRTC_APP_KEY", token, channelName,
                uid, videoEnabled ? 2 : 1,
                multi, audience ? 1 : 0);

        // The local user counts as the large-view user until a remote user takes that place.
        currentUid = uid;
        ChatUser user = new ChatUser();
        user.uid = uid;
        user.audioMuted = false;
        user.videoMuted = false;
        user.render = null;
        user.rtcMode = videoEnabled ? 2 : 1;
        user.role = audience ? 1 : 0;
        // findEmptyHolder scans from index 0, so while no container is tagged this is holders[0],
        // the large view.
        user.holder = findEmptyHolder();
        // Tagging the container marks the slot as occupied and links it back to this user.
        user.holder.container.setTag(user);
        users.add(user);
        // With resetRender false this only makes the slot visible; no render is attached yet.
        refreshHolder(user.holder, false);
    }

    /**
     * Looks up the views, fills holders and textViewList, wires the click handlers, starts the
     * timer thread and schedules the first auto-hide of the control bar.
     */
    private void componentFromLayout() {
        multi_on_man_textview = (TextView) findViewById(R.id.multi_on_man_textview);
        // When not in audience mode the waiting hint is hidden from the start.
        if (!audience){
            multi_on_man_textview.setVisibility(View.GONE);
        }

        anim_ll = (LinearLayout) findViewById(R.id.anim_ll);
        bt_exit = (ImageButton) findViewById(R.id.exit);
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        // The large view is wrapped without a label row, and tiles 1 to 9 are each paired with
        // their re_ll_N label row.
        holders[0] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_0));
        holders[1] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_1), (LinearLayout) findViewById(R.id.re_ll_1));
        holders[2] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_2), (LinearLayout) findViewById(R.id.re_ll_2));
        holders[3] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_3), (LinearLayout) findViewById(R.id.re_ll_3));
        holders[4] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_4), (LinearLayout) findViewById(R.id.re_ll_4));
        holders[5] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_5), (LinearLayout) findViewById(R.id.re_ll_5));
        holders[6] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_6), (LinearLayout) findViewById(R.id.re_ll_6));
        holders[7] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_7), (LinearLayout) findViewById(R.id.re_ll_7));
        holders[8] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_8), (LinearLayout) findViewById(R.id.re_ll_8));
        holders[9] = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_9), (LinearLayout) findViewById(R.id.re_ll_9));

        function = (RelativeLayout) findViewById(R.id.function);
        preview_holder_1 = (RelativeLayout) findViewById(R.id.preview_holder_1);
        preview_holder_2 = (RelativeLayout) findViewById(R.id.preview_holder_2);
        preview_holder_3 = (RelativeLayout) findViewById(R.id.preview_holder_3);
        preview_holder_4 = (RelativeLayout) findViewById(R.id.preview_holder_4);
        preview_holder_5 = (RelativeLayout) findViewById(R.id.preview_holder_5);
        preview_holder_6 = (RelativeLayout) findViewById(R.id.preview_holder_6);
        preview_holder_7 = (RelativeLayout) findViewById(R.id.preview_holder_7);
        preview_holder_8 = (RelativeLayout) findViewById(R.id.preview_holder_8);
        preview_holder_9 = (RelativeLayout) findViewById(R.id.preview_holder_9);
        // Taps on these tiles reach onClick, which calls changeUI with the tile number.
        preview_holder_1.setOnClickListener(this);
        preview_holder_2.setOnClickListener(this);
        preview_holder_3.setOnClickListener(this);
        preview_holder_4.setOnClickListener(this);
        preview_holder_5.setOnClickListener(this);
        preview_holder_6.setOnClickListener(this);
        preview_holder_7.setOnClickListener(this);
        preview_holder_8.setOnClickListener(this);
        preview_holder_9.setOnClickListener(this);

        name1 = (TextView) findViewById(R.id.name1);
        name2 = (TextView) findViewById(R.id.name2);
        name3 = (TextView) findViewById(R.id.name3);
        name4 = (TextView) findViewById(R.id.name4);
        name5 = (TextView) findViewById(R.id.name5);
        name6 = (TextView) findViewById(R.id.name6);
        name7 = (TextView) findViewById(R.id.name7);
        name8 = (TextView) findViewById(R.id.name8);
        name9 = (TextView) findViewById(R.id.name9);
        // Index k holds name(k+1), matching holders[k+1]. onUserJoined and changeUI both rely on
        // that offset of one.
        textViewList = new ArrayList<>();
        textViewList.add(name1);
        textViewList.add(name2);
        textViewList.add(name3);
        textViewList.add(name4);
        textViewList.add(name5);
        textViewList.add(name6);
        textViewList.add(name7);
        textViewList.add(name8);
        textViewList.add(name9);
        time = (TextView) findViewById(R.id.time);
        //开启子线程
        Runnable runnable = new Runnable() {
            public void run() {
                int hour = timeArr[0];
                int minute = timeArr[1];
                int second = timeArr[2];
                // An interrupt that arrives during sleep clears the flag and throws instead, and
                // the catch below returns to end the thread in that case.
                while (!Thread.currentThread().isInterrupted()) {
                    String ho = null;
                    String mi = null;
                    String se = null;
                    second++;
                    if (second > 59) {
                        second = 0;
                        minute++;
                        if (minute > 59) {
                            minute = 0;
                            hour++;
                        }
                    }
                    // Each field is zero-padded to two digits when below 10. Hours of 100 or more
                    // print with all their digits.
                    if (second < 10) {
                        se = "0" + second;
                    } else {
                        se = String.valueOf(second);
                    }
                    if (minute < 10) {
                        mi = "0" + minute;
                    } else {
                        mi = String.valueOf(minute);
                    }
                    if (hour < 10) {
                        ho = "0" + hour;
                    } else {
                        ho = String.valueOf(hour);
                    }
                    final String timeText = ho + ":" + mi + ":" + se;
                    //set time
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            time.setText(timeText);
                        }
                    });
                    try {
                        // The label advances by counted ticks rather than by rereading the clock,
                        // so it can drift from real elapsed time.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        timeThread = new Thread(runnable);
        timeThread.start();

        // Each tap on the large view toggles isOpen. A false result slides the control bar and
        // exit button back to translationY 0 (shown), and a true result slides the bar down by its
        // height and the button up by its height (hidden).
        findViewById(R.id.preview_holder_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpen = !isOpen;
                if (!isOpen) {
                    if (startScaleAnimation == null) {
                        startScaleAnimation = ObjectAnimator.ofFloat(anim_ll, "translationY", 0);
                        startScaleAnimation.setDuration(500);
                    }
                    bt_exit.setVisibility(View.VISIBLE);
                    if (startExitAnimation == null) {
                        startExitAnimation = ObjectAnimator.ofFloat(bt_exit, "translationY", 0);
                        startExitAnimation.setDuration(500);
                    }
                    startExitAnimation.start();
                    startScaleAnimation.start();
                } else {
                    if (endScaleAnimation == null) {
                        // measure(0, 0) passes an UNSPECIFIED measure spec, so getMeasuredHeight
                        // gives the height the view wants even if it has not been laid out yet.
                        function.measure(0, 0);
                        endScaleAnimation = ObjectAnimator.ofFloat(anim_ll, "translationY", function.getMeasuredHeight());
                        endScaleAnimation.setDuration(500);
                    }
                    if (endExitAnimation == null) {
                        bt_exit.measure(0, 0);
                        endExitAnimation = ObjectAnimator.ofFloat(bt_exit, "translationY", -bt_exit.getMeasuredHeight());
                        endExitAnimation.setDuration(500);
                    }
                    // Cancels any pending auto-hide so it cannot run after this manual hide.
                    AnimHandler.removeCallbacks(autoHideRunnable);
                    endExitAnimation.start();
                    endScaleAnimation.start();
                }
                // Trace from the start, where the flag is true and isOpen is false. A tap hides
                // the bar and sets the flag false, so nothing is posted. A second tap shows the
                // bar and sets the flag true, so an auto-hide is posted for five seconds later.
                isStartExitAnim = !isStartExitAnim;
                if (isStartExitAnim) {
                    AnimHandler.postDelayed(autoHideRunnable, 5000);
                }
            }
        });
        // Initial state: the bar is visible and hides itself after five seconds unless a tap comes
        // first.
        isStartExitAnim = true;
        AnimHandler.postDelayed(autoHideRunnable, 5000);
        microphone_open = (ImageView) findViewById(R.id.microphone_open);
        video_camera = (LinearLayout) findViewById(R.id.video_camera);
        video_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted rather than called directly, like the other engine calls made
                        // from click handlers.
                        nrtc.switchCamera();
                    }
                });
            }
        });
        voice = (LinearLayout) findViewById(R.id.voice);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The microphone is the local user's, whoever is in the large view.
                ChatUser user = findUser(uid);
                // The icon is chosen from the state before the toggle. If the stream is muted now,
                // the open icon is shown because the posted toggle is about to unmute it.
                microphone_open.setImageResource(nrtc.audioStreamMuted(user.uid) ? R.drawable.microphone_open : R.drawable.microphone_close);
                // The uid is copied into a final local so the posted runnable can use it.
                final long targetUid = user.uid;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The mute state is toggled and then read back from the engine, keeping
                        // ChatUser.audioMuted in step with what the engine reports.
                        nrtc.muteAudioStream(targetUid, !nrtc.audioStreamMuted(targetUid));
                        ChatUser user = findUser(targetUid);
                        user.audioMuted = nrtc.audioStreamMuted(targetUid);
                        refreshHolder(user.holder, false);
                    }
                });
            }
        });
    }

    /**
     * Hides the bar only if an auto-hide is still due (isStartExitAnim) and the bar is shown
     * (!isOpen). It then leaves both flags as a manual hide would, so the next tap shows the bar
     * again.
     */
    Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStartExitAnim && !isOpen) {
                if (endScaleAnimation == null) {
                    function.measure(0, 0);
                    endScaleAnimation = ObjectAnimator.ofFloat(anim_ll, "translationY", function.getMeasuredHeight());
                    endScaleAnimation.setDuration(500);
                }
                if (endExitAnimation == null) {
                    bt_exit.measure(0, 0);
                    endExitAnimation = ObjectAnimator.ofFloat(bt_exit, "translationY", -bt_exit.getMeasuredHeight());
                    endExitAnimation.setDuration(500);
                }
                endExitAnimation.start();
                endScaleAnimation.start();
                isStartExitAnim = false;
                isOpen = !isOpen;
            }
        }
    };

    /**
     * True while the control bar and exit button are slid away. It starts false because the bar is
     * shown first.
     */
    private boolean isOpen;

    /**
     * Expects a "details" extra holding a ClinicResult. The clinic bean, the patient info and the
     * doctors list are dereferenced without null checks, and the creator entry is the only part
     * guarded.
     */
    private void configFromIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 100);
        channelName = intent.getStringExtra("channel");
        videoEnabled = intent.getBooleanExtra("videoEnabled", false);
        token = intent.getStringExtra("token");
        multi = intent.getBooleanExtra("multi", false);
        audience = intent.getBooleanExtra("audience", true);
        // The fallback start time is two hours before now, so the timer begins at about 02:00:00.
        clinicStartTime = intent.getLongExtra("ClinicStartTime", System.currentTimeMillis() - 2 * 3600 * 1000);
        Bundle bundle = getIntent().getExtras();
        nameMap = new HashMap<>();
        details = (ClinicResult) bundle.get("details");
        String patient = details.getClinicBean().getPatient();
        String patientName = details.getClinicBean().getPatientInfo().getRealname();
        nameMap.put(patient, patientName);
        // If creator info is absent, the NullPointerException is caught and logged, and nameMap
        // simply has no creator entry.
        try {
            nameMap.put(details.getClinicBean().getCreateBy(), details.getClinicBean().getCreateByInfo().getRealname());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ArrayList<ConsultationRecord> list = details.getClinicBean().getDoctorsInfo();
        for (int i = 0; i < list.size(); i++) {
            // Only doctors whose checkstate equals one of these two codes get a name. Remote uids
            // for the other doctors are ignored later in onUserJoined.
            if (list.get(i).getCheckstate().equals("2001") || list.get(i).getCheckstate().equals("1001")) {
                String dpnumber = list.get(i).getDpnumber();
                // The entry whose dpnumber equals the current user from PrefsHelper gets a fixed
                // label instead of a real name.
                nameMap.put(dpnumber, dpnumber != null && dpnumber.equals(PrefsHelper.getInstance().getCurrentUser()) ? "我" : list.get(i).getRealname());
            }
        }
    }

    private void configFromPreference(SharedPreferences pref) {
        videoAutoCrop = pref.getBoolean(getString(R.string.setting_vie_crop_key), true);
        videoAutoRotate = pref.getBoolean(getString(R.string.setting_vie_rotation_key), true);
        // The quality is stored as a string. Integer.parseInt throws NumberFormatException if the
        // value is not numeric, and the default "0" parses to 0.
        videoQuality = Integer.parseInt(pref.getString(getString(R.string.setting_vie_quality_key), "0"));
        serverRecordAudio = pref.getBoolean(getString(R.string.setting_other_server_record_audio_key), false);
        serverRecordVideo = pref.getBoolean(getString(R.string.setting_other_server_record_video_key), false);
        defaultFrontCamera = pref.getBoolean(getString(R.string.setting_vie_default_front_camera_key), true);
        autoCallProximity = pref.getBoolean(getString(R.string.setting_voe_call_proximity_key), true);
    }

    /**
     * Sets flags so the call screen shows over the lock screen, dismisses the keyguard, turns the
     * screen on and keeps it on.
     */
    private void setScreenOnFlag() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Derives elapsed time from the difference between now and clinicStartTime, clamping a
     * negative difference to 0. Example: start 10:20:30, now 11:45:50 gives {1, 25, 20}.
     */
    private void initDate() {
        long nowTime = System.currentTimeMillis();
        long elapsed = Math.max(0, (nowTime - clinicStartTime) / 1000);
        // Integer division drops the milliseconds, and hours are not capped at 24. Example:
        // elapsed 90061 s gives 25 hours, 61 s left gives minute 1, second 1, so {25, 1, 1}.
        int hour = (int) (elapsed / 3600);
        int minute = (int) (elapsed % 3600 / 60);
        int second = (int) (elapsed % 60);
        timeArr[0] = hour > 0 ? hour : 0;
        timeArr[1] = minute > 0 ? minute : 0;
        timeArr[2] = second > 0 ? second : 0;
    }

    /**
     * Builds the Intent that configFromIntent reads, so the extra keys must match. details goes in
     * as a Serializable extra.
     */
    public static void launch(Context context, long uid, String channelName, String token, boolean videoEnabled, boolean multi, boolean audience, long clinicStartTime, ClinicResult details) {
        Intent intent = new Intent();
        intent.putExtra("uid", uid);
        intent.putExtra("channel", channelName);
        intent.putExtra("videoEnabled", videoEnabled);
        intent.putExtra("token", token);
        intent.putExtra("multi", multi);
        intent.putExtra("audience", audience);
        intent.putExtra("ClinicStartTime", clinicStartTime);
        Bundle bundle = new Bundle();
        bundle.putSerializable("details", details);
        intent.putExtras(bundle);
        intent.setClass(context, MultiChatActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ChatUser user = (ChatUser) v.getTag();
        actionUser = user;
        if (user != null) {
            menu.setHeaderTitle("" + user.uid);
            if (user.uid == uid) {
                menu.add(0, MENU_QUIT, 0, "离开会话");
                // The early return means a local user in role 1 gets no selection or snapshot
                // items.
                if (nrtc.getRole() == 1) {
                    menu.add(0, MENU_ROLE, 0, "切换为普通用户");
                    return;
                } else {
                    menu.add(0, MENU_ROLE, 0, "切换为观众用户");
                    if (isCallEstablished) {
                        if (videoEnabled) {
                            if (nrtc.hasMultipleCameras()) {
                                menu.add(0, MENU_SWITCH_CAMERA, 0, "切换摄像头");
                            }
                            menu.add(0, MENU_VIDEO_MUTED, 0, nrtc.videoStreamMuted(uid) ? "打开视频发送" : "关闭视频发送");
                        }
                        // Each item label is picked from the engine's current state, so the item
                        // offers the opposite action.
                        menu.add(0, MENU_AUDIO_MUTED, 0, nrtc.audioStreamMuted(user.uid) ? "打开语音发送" : "关闭语音发送");
                        menu.add(0, MENU_RECORD, 0, nrtc.isLocalRecording() ? "关闭录制" : "打开录制");
                    }
                }
            } else if (isCallEstablished){
                if (videoEnabled) {
                    menu.add(0, MENU_VIDEO_MUTED, 0, nrtc.videoStreamMuted(user.uid) ? "打开视频接收" : "关闭视频接收");
                }
                menu.add(0, MENU_AUDIO_MUTED, 0, nrtc.audioStreamMuted(user.uid) ? "打开语音接收" : "关闭语音接收");
            }
            // A selectedRenderUid of 0 means nobody is selected. If this user is the selected one
            // the item deselects, and if someone else is selected the item swaps the two users'
            // layouts.
            if (videoEnabled && isCallEstablished) {
                if (selectedRenderUid == 0) {
                    menu.add(0, MENU_SELECTED, 0, "选中用户");
                } else if (selectedRenderUid == user.uid) {
                    menu.add(0, MENU_SELECTED, 0, "取消选中");
                } else {
                    menu.add(0, MENU_SWITCH_RENDER, 0, "交换布局");
                }
                menu.add(0, MENU_SNAPSHOT, 0, "截图");
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // actionUser must have been set by onCreateContextMenu for the same menu, or this line
        // throws.
        final long targetUid = actionUser.uid;
        if (item.getItemId() == MENU_QUIT) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    leave();
                }
            });
        } else if (item.getItemId() == MENU_SWITCH_CAMERA) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    nrtc.switchCamera();
                }
            });
        } else if (item.getItemId() == MENU_VIDEO_MUTED) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The mute state is toggled and then read back into ChatUser, and resetRender
                    // true makes refreshHolder remove the render or attach it again to match.
                    nrtc.muteVideoStream(targetUid, !nrtc.videoStreamMuted(targetUid));
                    ChatUser user = findUser(targetUid);
                    user.videoMuted = nrtc.videoStreamMuted(targetUid);
                    refreshHolder(user.holder, true);
                }
            });
        } else if (item.getItemId() == MENU_AUDIO_MUTED) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    nrtc.muteAudioStream(targetUid, !nrtc.audioStreamMuted(targetUid));
                    ChatUser user = findUser(targetUid);
                    user.audioMuted = nrtc.audioStreamMuted(targetUid);
                    refreshHolder(user.holder, false);
                }
            });
        } else if (item.getItemId() == MENU_SELECTED) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ChatUser user = findUser(targetUid);
                    // Choosing the selected user again clears the selection; choosing anyone else
                    // replaces it.
                    if (targetUid == selectedRenderUid) {
                        selectedRenderUid = 0;
                        user.selected = false;
                    } else {
                        selectedRenderUid = targetUid;
                        user.selected = true;
                    }
                    refreshHolder(user.holder, false);
                }
            });
        } else if (item.getItemId() == MENU_SWITCH_RENDER) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Asks the engine to swap the two users' renders, then swaps their holders and
                    // rewrites both tags so each container points to its new user. Any exception
                    // during the swap is caught and logged.
                    ChatUser u1 = findUser(selectedRenderUid);
                    ChatUser u2 = findUser(targetUid);
                    nrtc.switchRender(selectedRenderUid, targetUid);
                    try {
                        RenderHolder temp = u1.holder;
                        u1.holder = u2.holder;
                        u2.holder = temp;
                        u1.holder.container.setTag(u1);
                        u2.holder.container.setTag(u2);
                        // In audience mode the holders are not refreshed after the swap.
                        if (!audience) {
                            refreshHolder(u1.holder, true);
                            refreshHolder(u2.holder, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (item.getItemId() == MENU_SNAPSHOT) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    nrtc.takeSnapshot(targetUid);
                }
            });
        } else if (item.getItemId() == MENU_RECORD) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ChatUser user = findUser(targetUid);
                    if (nrtc.isLocalRecording()) {
                        nrtc.stopLocalRecording();
                    } else {
                        nrtc.startLocalRecording();
                    }
                    // Recording state belongs to the local engine. It is copied onto the target
                    // user, which is the local user because this item appears only on the local
                    // tile.
                    user.isRecording = nrtc.isLocalRecording();
                    refreshHolder(user.holder, false);
                }
            });
        } else if (item.getItemId() == MENU_ROLE) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ChatUser user = findUser(targetUid);
                    // Toggles the role between 1 and 0. The refresh uses resetRender true because
                    // refreshHolder attaches a render only for role 0.
                    if (nrtc.getRole() == 1) {
                        nrtc.setRole(0);
                    } else {
                        nrtc.setRole(1);
                    }
                    user.role = nrtc.getRole();
                    refreshHolder(user.holder, true);
                }
            });
        }
        // Cleared so a later menu cannot act on a stale user.
        actionUser = null;
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    protected void onDestroy() {
        // Interrupting ends the timer loop so it stops posting label updates, and dispose releases
        // the engine.
        super.onDestroy();
        timeThread.interrupt();
        nrtc.dispose();
    }

    @Override
    public void onJoinedChannel(long uid, String channelName, String info) {
        if (!serverRecordAudio && serverRecordVideo) {
        }
    }

    @Override
    public void onLeftChannel(SessionStats sessionStats) {
        // The only finish() call shown, so every exit path goes through the engine leaving the
        // channel.
        finish();
    }

    @Override
    public void onTakeSnapshotResult(long readyUid, boolean success, String filePath) {

    }

    int index = -1;
    /**
     * The uid of the user in the large view. onCreate sets it to the local uid, and joins,
     * departures and tile swaps update it.
     */
    long currentUid = 0;

    @Override
    public void onUserJoined(long readyUid) {
        // Example: uid 1234 becomes "00001234" before the nameMap lookup.
        String eId = addZeroForDpnumber("" + readyUid, 8);
        String trueName = nameMap.get(eId);
        if (null == trueName || "".equals(trueName) || findUser(readyUid) != null) {
            return;
        }
        person_number++;
        // Hides the waiting hint once someone besides the local user is counted.
        if (person_number > 1) {
            multi_on_man_textview.setVisibility(View.GONE);
        }
        ChatUser user = new ChatUser();
        user.uid = readyUid;
        RenderHolder holder = findEmptyHolder();
        // drawCount makes this large-view branch run only once; after that, later joins get small
        // tiles.
        if (audience && drawCount == 0) {
            holder = new RenderHolder();
            holder.container = (RelativeLayout) findViewById(R.id.preview_holder_0);
            currentUid = user.uid;
            drawCount++;
        }
        // A null holder means every slot is tagged, so the increment above is undone.
        if (holder == null) {
            person_number--;
            return;
        }
        holder.container.setTag(user);
        user.holder = holder;
        user.render = nrtc.getSurfaceRender(readyUid);
        // Advances once per accepted join. Small-tile labels use the label row of the tile's own
        // slot in holders.
        textViewIndex++;
        if (textViewIndex > textViewList.size()) {
            textViewIndex = 0;
        }
        // Small tiles overlap the large view, so their surfaces use a transparent format and
        // setZOrderOnTop places them above the large view's surface.
        if (holder.container != findViewById(R.id.preview_holder_0)) {
            user.render.getHolder().setFormat(PixelFormat.TRANSPARENT);
            user.render.setZOrderOnTop(true);

            TextView textView = null;
            // The label is the tile's index in holders minus one. Example: holders[3] gives
            // textViewList.get(2), which is name3. RenderHolder does not override equals, so
            // indexOf matches by identity.
            textView = textViewList.get(Arrays.asList(holders).indexOf(holder) - 1);
            String eId1 = addZeroForDpnumber(String.valueOf(user.uid), 8);
            String trueName1 = nameMap.get(eId1);
            if (trueName1 == null && "".equals(trueName1)) {
                trueName1 = "未知";
            }
            textView.setText(trueName1);
        } else {
            // Large-view branch: the name goes to the label at textViewIndex, for example name2 on
            // the first accepted join.
            currentUid = user.uid;
            TextView nameView = textViewList.get(textViewIndex);
            String eId1 = addZeroForDpnumber(String.valueOf(user.uid), 8);
            String trueName1 = nameMap.get(eId1);
            if (trueName1 == null && "".equals(trueName1)) {
                trueName1 = "未知";
            }
            nameView.setText(trueName1);
        }
        // The user is added only after its holder and label are set. resetRender true attaches the
        // render once the call is established.
        users.add(user);
        refreshHolder(user.holder, true);
    }

    private long leaveUserUid;
    @Override
    public void onUserLeft(long readyUid, int event) {
        ChatUser user = findUser(readyUid);
        if (user != null) {
            person_number--;
            leaveUserUid = user.uid;
            if (currentUid == readyUid) {
                ChatUser chatUser = null;
                long uid1 = 0;
                RelativeLayout reLayout = null;
                LinearLayout llLayout = null;
                // Takes the first other user in HashSet iteration order, which does not follow
                // join order. That user can be the local user.
                for (ChatUser chatUser1 : users) {
                    // Comparing the string forms of the two uids gives the same result as
                    // comparing the numbers.
                    if (String.valueOf(readyUid).equals(String.valueOf(chatUser1.uid))) {
                        continue;
                    }
                    chatUser = findUser(chatUser1.uid);
                    uid1 = chatUser1.uid;
                    // Null if the chosen user sits in no holders slot, for example when it already
                    // has a fresh large-view holder. In that case the promotion below is skipped.
                    reLayout = getContainerById(uid1);
                    // getLabelRowById dereferences every tag it passes, so an untagged holder before
                    // the match throws here. The label row is then left as it was.
                    try {
                        llLayout = getLabelRowById(chatUser.uid);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                leaveUserUid = user.uid;
                RenderHolder holder = user.holder;
                // The leaver is removed and its holder untagged, so refreshHolder clears and hides
                // it. The promoted render is then added to the now-empty container.
                users.remove(user);
                if (holder != null) {
                    holder.container.setTag(null);
                }
                refreshHolder(holder, false);
                if (reLayout != null && chatUser != null) {
                    if (llLayout != null) {
                        llLayout.setVisibility(View.GONE);
                    }
                    // Emptying and untagging the promoted user's old tile frees it for
                    // findEmptyHolder.
                    reLayout.removeAllViews();
                    reLayout.setTag(null);
                    reLayout.setVisibility(View.GONE);
                    SurfaceView render = nrtc.getSurfaceRender(chatUser.uid);
                    holder.container.addView(render);//把观察到的人流布到指定布局上
                    render.getHolder().setFormat(PixelFormat.TRANSPARENT);
                    // Drawn under the window like the large view, so the promoted full-size
                    // surface does not cover the small tiles.
                    render.setZOrderOnTop(false);
                    holder.container.setTag(chatUser);
                    // A fresh holder around the large-view container, so later refreshHolder calls
                    // for this user act on the large view.
                    RenderHolder holder1 = new RenderHolder();
                    holder1.container = (RelativeLayout) findViewById(R.id.preview_holder_0);
                    chatUser.holder = holder1;//初始化大布局的容器
                    holder.container.setVisibility(View.VISIBLE);
                    currentUid = chatUser.uid;
                }
                // Returns so the plain removal path below does not run a second time for the same
                // user.
                return;
            }
            leaveUserUid = user.uid;
            RenderHolder holder = user.holder;
            users.remove(user);
            if (holder != null) {
                holder.container.setTag(null);
            }
            refreshHolder(holder, false);
        }
    }

    @Override
    public void onUserMuteAudio(long readyUid, boolean muted) {
        ChatUser user = findUser(readyUid);
        if (user != null) {
            user.audioRemoteMuted = muted;
            refreshHolder(user.holder, false);
        }
    }

    @Override
    public void onUserMuteVideo(long readyUid, boolean muted) {
        ChatUser user = findUser(readyUid);
        if (user != null) {
            user.videoRemoteMuted = muted;
            refreshHolder(user.holder, false);
        }
    }

    @Override
    public void onUserChangeMode(long readyUid, int mode) {

    }

    @Override
    public void onError(int error, int extendType) {
        Toast.makeText(getApplicationContext(), "视频发生错误", Toast.LENGTH_SHORT).show();
        leave();
    }

    @Override
    public void onDeviceEvent(long readyUid, int code, String desc) {

    }

    @Override
    public void onConnectionTypeChanged(int netType, int extendType) {

    }

    @Override
    public void onFirstVideoFrameAvailable(long readyUid) {
    }

    @Override
    public void onVideoFpsReported(long readyUid, int fps) {
        ChatUser user = findUser(readyUid);
        if (user != null && user.holder != null) {
            user.fps = fps;
            refreshHolder(user.holder, false);
        }
    }

    @Override
    public void onNetworkQuality(long readyUid, int quality) {

    }

    @Override
    public void onCallEstablished() {
        isCallEstablished = true;
        ChatUser user = findUser(uid);
        if (user != null) {
            if (videoEnabled && nrtc.hasMultipleCameras()) {
                user.canSwitchCamera = true;
            }
            refreshHolder(user.holder, true);
        }
    }

    @Override
    public void onRecordEnd(String[] files, int event) {

    }

    @Override
    public void onUserRecordStatusChange(long readyUid, boolean enable) {
        ChatUser user = findUser(readyUid);
        if (user != null) {
            user.isRecording = enable;
            refreshHolder(user.holder, false);
        }
    }

    /**
     * Only asks the engine to leave. finish() follows in onLeftChannel, and onDestroy then
     * disposes the engine.
     */
    private void leave() {
        nrtc.leaveChannel();
    }

    /**
     * Ignores a null holder. An untagged container is emptied and hidden together with its label
     * row, and a tagged one is shown. A render is attached only once the call is established,
     * resetRender is true, video is enabled, the user's role is 0 and the engine does not report
     * the user's video muted. In every other case the container is left empty.
     */
    private void refreshHolder(final RenderHolder holder, final boolean resetRender) {
        if (holder == null) {
            return;
        }
        ChatUser user = (ChatUser) holder.container.getTag();
        if (user == null) {
            holder.container.removeAllViews();//移除布局中的所有控件
            holder.container.setVisibility(View.GONE);//布局消失
            if (holder.ll_container != null) {
                holder.ll_container.setVisibility(View.GONE);
            }
            return;
        } else {
            holder.container.setVisibility(View.VISIBLE);//布局显示
            if (holder.ll_container != null) {
                holder.ll_container.setVisibility(View.VISIBLE);
            }
        }

        if (!isCallEstablished || !resetRender) {
            return;
        }

        if (videoEnabled && user.role == 0) {
            if (nrtc.videoStreamMuted(user.uid)) {
                holder.container.removeAllViews();
                return;
            }
            user.render = nrtc.getSurfaceRender(user.uid);
            if (user.render != null) {
                // The container is cleared first so the same surface is never added to it twice.
                holder.container.removeAllViews();//重新更新显示多个要先移除所有布局
                holder.container.addView(user.render);
            } else {
                holder.container.removeAllViews();
            }
        } else {
            holder.container.removeAllViews();
        }
    }

    /**
     * Both overloads also store the new holder in the shared holder field as well as returning it.
     */
    private RenderHolder inflateRender(RelativeLayout container) {
        holder = new RenderHolder();
        holder.container = container;
        return holder;
    }

    private RenderHolder inflateRender(RelativeLayout container, LinearLayout ll_container) {
        holder = new RenderHolder();
        holder.container = container;
        holder.ll_container = ll_container;
        return holder;
    }

    /**
     * Scratch field that every inflateRender call overwrites. changeUI reads it right after
     * assigning it.
     */
    private RenderHolder holder;
    int textViewIndex = 0;
    /**
     * Counts large-view assignments in audience mode; only whether it is zero matters.
     */
    int drawCount = 0;
    /**
     * Swaps the user on tile i with the large-view user. Tile i's container must carry a user tag,
     * because u1 is dereferenced. The engine swap and the currentUid update happen before the
     * holder swap, whose exceptions are caught and logged.
     */
    private void changeUI(final int i) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView nameView = null;
                // i runs from 1 to 9 and maps to preview_holder_i and to textViewList.get(i - 1).
                if (i == 1) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_1));
                    nameView = textViewList.get(0);
                } else if (i == 2) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_2));
                    nameView = textViewList.get(1);
                } else if (i == 3) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_3));
                    nameView = textViewList.get(2);
                } else if (i == 4) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_4));
                    nameView = textViewList.get(3);
                } else if (i == 5) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_5));
                    nameView = textViewList.get(4);
                } else if (i == 6) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_6));
                    nameView = textViewList.get(5);
                } else if (i == 7) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_7));
                    nameView = textViewList.get(6);
                } else if (i == 8) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_8));
                    nameView = textViewList.get(7);
                } else if (i == 9) {
                    holder = inflateRender((RelativeLayout) findViewById(R.id.preview_holder_9));
                    nameView = textViewList.get(8);
                }
                // A fresh holder wraps the same container as holders[i], so it is used here only
                // to read that container's tag.
                ChatUser u1 = (ChatUser) holder.container.getTag();
                ChatUser largeViewUser = findUser(currentUid);
                ChatUser u2 = findUser(u1.uid);
                if (nameView != null){
                    // The tile gets the large-view user's name before the swap, because that user
                    // is about to move into this tile.
                    String dpnum = addZeroForDpnumber(String.valueOf(currentUid), 8);
                    String name = nameMap.get(dpnum);
                    nameView.setText(name);
                }
                // Example: the large view shows 1001 and tile 3 shows 1002. This calls
                // switchRender(1001, 1002), sets currentUid to 1002, and name3 already holds
                // 1001's name.
                nrtc.switchRender(currentUid, u1.uid);
                currentUid = u1.uid;
                try {
                    RenderHolder temp = largeViewUser.holder;
                    largeViewUser.holder = u2.holder;
                    u2.holder = temp;
                    largeViewUser.holder.container.setTag(largeViewUser);
                    u2.holder.container.setTag(u2);
                    // In audience mode the holders are not refreshed after the swap.
                    if (!audience) {
                        refreshHolder(largeViewUser.holder, false);
                        refreshHolder(u2.holder, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the label row of the first slot whose tag uid matches. The result is null when that
     * slot has no row (the large view) or when nothing matches.
     */
    private LinearLayout getLabelRowById(long id) {
        LinearLayout ll = null;
        for (int i = 0; i < holders.length; i++) {
            ChatUser tag = (ChatUser) holders[i].container.getTag();
            if (tag.uid == id) {
                if (holders[i].ll_container != null) {
                    ll = holders[i].ll_container;
                    break;
                }
                break;
            }
        }
        return ll;
    }

    /**
     * Returns the container of the filled slot showing id, skipping untagged holders. Otherwise it
     * returns null.
     */
    private RelativeLayout getContainerById(long id) {
        RelativeLayout re = null;
        for (int i = 0; i < holders.length; i++) {
            // Slots 10 to 19 are never filled, so the scan stops at the first null one.
            if (holders[i] == null) {
                break;
            }
            ChatUser tag = (ChatUser) holders[i].container.getTag();
            if (tag == null) {
                continue;
            }
            if (tag.uid == id) {
                re = holders[i].container;
                break;
            }
        }
        return re;
    }

    /**
     * Per-user call state. uid and holder drive the layout, role drives render attachment, and the
     * remaining flags record mute, recording, fps and selection state.
     */
    private class ChatUser {
        public long uid;
        public SurfaceView render;
        public RenderHolder holder;
        public boolean audioMuted = false;
        public boolean videoMuted = false;
        public boolean videoRemoteMuted = false;
        public boolean audioRemoteMuted = false;
        public int rtcMode = 1;
        public int role;
        public boolean canSwitchCamera = false;
        public boolean isRecording = false;
        public int fps = 0;
        public boolean isSpeaking = false;
        public boolean selected = false;
    }

    /**
     * One display slot: the render container plus an optional label row, which is null for the
     * large view.
     */
    private class RenderHolder {
        public RelativeLayout container = null;
        public LinearLayout ll_container = null;
    }

    /**
     * Scans in index order and returns the first slot whose container has no tag, so the large
     * view comes first. It returns null when every slot is occupied.
     */
    public RenderHolder findEmptyHolder() {
        for (RenderHolder holder : holders) {
            if (holder != null && holder.container.getTag() == null) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Linear scan that returns null when the uid is absent. onUserJoined rejects duplicate uids,
     * so at most one user matches.
     */
    public ChatUser findUser(long id) {
        for (ChatUser user : users) {
            if (user.uid == id) {
                return user;
            }
        }
        return null;
    }

    /**
     * 0 means no user is selected.
     */
    private long selectedRenderUid = 0;

    /**
     * Left-pads with zeros up to strLength, and longer strings are returned unchanged. Example:
     * ("1234", 8) gives "00001234", and "123456789" stays as it is.
     */
    public String addZeroForDpnumber(String str, int strLength) {
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(str);// 左补0
                str = sb.toString();
                strLen = str.length();
            }
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        // Only the nine tile ids are handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.preview_holder_1:
                changeUI(1);
                break;
            case R.id.preview_holder_2:
                changeUI(2);
                break;
            case R.id.preview_holder_3:
                changeUI(3);
                break;
            case R.id.preview_holder_4:
                changeUI(4);
                break;
            case R.id.preview_holder_5:
                changeUI(5);
                break;
            case R.id.preview_holder_6:
                changeUI(6);
                break;
            case R.id.preview_holder_7:
                changeUI(7);
                break;
            case R.id.preview_holder_8:
                changeUI(8);
                break;
            case R.id.preview_holder_9:
                changeUI(9);
                break;
        }

    }
}
