/*
 * Opens a video chat session as soon as the screen is created. onCreate reads the meeting name,
 * clinic start time, audience flag and serialized details from the launching intent. startRtc then
 * takes the current user id and, through chat, asks a server for a checksum token on a worker
 * thread. On success the token goes into mToken and doChat, posted back through mHandler, launches
 * the chat screen with those values. Any failure posts a toast instead.
 */
package net.eltatra.doctor.activity.vider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.ClinicResult;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util2.PrefsHelper;

import org.json.JSONObject;

public class ViderActivity extends Activity {


    private ProgressDialog progressDialog;

    /**
     * These two flags are only ever set to true here, so doChat takes its multi-user branch, which
     * finishes this activity.
     */
    private boolean mVideoMode = true;
    private boolean mMultiUser = true;
    /**
     * Cleared to null by startRtc before each request, written by the worker thread in loadToken,
     * then read by doChat on the main thread after the post.
     */
    private String mToken;
    /**
     * The activity is built on the main thread, so this handler runs posted work there; that is
     * how the worker thread hands its result back.
     */
    private Handler mHandler = new Handler();
    private String  strmeeting_name;
    private long clinicStartTime;

    private ClinicResult details;

    private boolean mUserAudience;

    private boolean safeMode = true;

    private void chat(String uid, String channel) {
        // safeMode is set just before the test, so chat always fetches a token first and doChat
        // runs only after one arrives.
        safeMode = true;
        if (safeMode) {
            loadToken(uid, channel);
        } else {
            doChat(uid, channel, false);
        }
    }

    /**
     * Long.parseLong throws NumberFormatException when uid is null or not a decimal number; the
     * check argument is not read.
     */
    private void doChat(String uid, String channel, boolean check) {

        if (mMultiUser) {
            MultiChatActivity.launch(ViderActivity.this, Long.parseLong(uid), channel, mToken, mVideoMode, mMultiUser, mUserAudience, clinicStartTime, details);
            ViderActivity.this.finish();
        } else {
            ChatActivity.launch(ViderActivity.this, Long.parseLong(uid), channel, mToken, mVideoMode, mMultiUser, mUserAudience);
        }
    }

    // Fetches the checksum token on a background thread, then starts the chat on the main thread.
    private void loadToken(final String uid, final String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(ServerSetting.apply("https://nrtc.netease.im/demo/getChecksum.action?uid=" + uid + "&appkey=YOUR_APP_KEY"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);

                    // doChat runs only for HTTP 200, a non-empty body, a JSON "code" of 200 and a
                    // non-empty "checksum"; every other outcome, including an exception, falls
                    // through to the error post.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();
                        String res = readFully(inputStream);
                        if (!TextUtils.isEmpty(res)) {
                            JSONObject json = new JSONObject(res);
                            int code = json.getInt("code");
                            if (code == 200) {
                                mToken = json.getString("checksum");
                                if (!TextUtils.isEmpty(mToken)) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            doChat(uid, channel, true);
                                        }
                                    });
                                    // The return skips the error post below, while the finally
                                    // block still disconnects.
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadTokenError();
                    }
                });
            }
        }).start();
    }

    private void loadTokenError() {
        Toast.makeText(this, "load token error, try again!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes with the platform
     * default charset; a null stream yields "". Closing the buffered wrapper also closes the
     * stream passed in.
     */
    public static String readFully(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] temp = new byte[1024];

            int size = 0;

            while ((size = bis.read(temp)) >= 0) {
                baos.write(temp, 0, size);
            }

            return baos.toString();
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }
    /**
     * PrefsHelper supplies the uid that is later parsed as a long and sent as the uid query
     * parameter.
     */
    private void startRtc() {
        String uid = PrefsHelper.getInstance().getCurrentUser();
        mToken = null;

        ViderActivity.this.chat(uid, strmeeting_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        strmeeting_name = getIntent().getStringExtra("strmeeting_name");
        clinicStartTime = getIntent().getLongExtra("ClinicStartTime",0);

        mUserAudience = getIntent().getBooleanExtra("audience",true);

        // getExtras() is null when the intent carries no extras, and this line then throws
        // NullPointerException.
        details = (ClinicResult)getIntent().getExtras().getSerializable("details");

        // The token request starts right away, so the next screen may open before or after the
        // rest of onCreate finishes.
        startRtc();

        progressDialog = new LoadingDialog(this, "正在加载数据...");
    }


}
