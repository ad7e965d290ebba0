/*
 * Shows the same red-packet start layout as PullUserActivity: an image plus invite and close
 * buttons. Invite opens the invitation address in WebPageActivity, and either button finishes this
 * screen. onCreate sets webUrl before initview attaches listeners. handleGet fetches a URL and
 * keeps the text in the shared result field.
 */
package net.eltatra.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;

import org.apache.http.util.EncodingUtils;

/**
 * 首页红包显示表面
 */
public class RedHomePackageActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Invitation address, filled in onCreate and sent to WebPageActivity as the "url" extra.
     */
    String webUrl = "";
    String result = "";
    private ImageView red_bg;

    private void initview() {
        red_bg = (ImageView) findViewById(R.id.red_bg);

        try {
            // Clears the image loader's whole disk cache on every open before displaying the
            // drawable.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().displayImage(
                    ImageLoader2.getAcceptableUri(R.drawable.redbig),
                    red_bg);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


        findViewById(R.id.red_stop).setOnClickListener(this);
        findViewById(R.id.red_Invitation_friends).setOnClickListener(this);


    }

    public String handleGet(String urlParam) {

        HttpURLConnection urlConn = null;
        InputStream is = null;
        try {
            URL url = new URL(urlParam);

            urlConn = (HttpURLConnection) url.openConnection();

            urlConn.connect();

            is = urlConn.getInputStream();

            byte[] bytes = new byte[102400];

            // A single read, so the body is whatever that first call returns, at most 102400
            // bytes. If the stream is already at its end, read returns -1, the String constructor
            // throws, and the catch leaves result unchanged.
            int length = is.read(bytes);

            result = new String(bytes, 0, length);

            // Decodes with the platform default charset, then re-encodes and decodes as UTF-8.
            result = EncodingUtils.getString(result.getBytes(), "UTF-8");

        } catch (Exception exp) {
            System.out.print("ee:" + exp.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        // Returns the shared field, so a failed call yields the previous value ("" before any
        // success).
        return result;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.red_Invitation_friends: //邀请好友
                Intent intent = new Intent();
                intent.setClass(this, WebPageActivity.class);
                intent.putExtra("title", "邀请");
                intent.putExtra("url", webUrl);
                startActivity(intent);
                // Closes this screen so that back from the web page does not return here.
                finish();

                break;
            case R.id.red_stop:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Current user's number appended as the dpnumber query parameter.
        webUrl = "http://203.0.113.10:18680/DoctorAPI/api/activity/userInviteRedPackage?dpnumber="
                + PrefsHelper.getInstance().getCurrentUser();
        setContentView(R.layout.activity_redbag_start);
        initview();
    }
}
