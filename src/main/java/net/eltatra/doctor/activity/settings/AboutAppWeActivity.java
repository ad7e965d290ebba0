/*
 * Info screen that shows the installed version, with a back button, a row that opens the dialer
 * and a row that opens a chat URI in an external app. initview binds the rows and fills the
 * version label, and onClick routes the taps.
 */
package net.eltatra.doctor.activity.settings;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;

public class AboutAppWeActivity extends BaseActivity implements View.OnClickListener {
    private TextView app_version;

    /**
     * Returns this package's versionName, or null if the lookup throws.
     */
    private String getAppInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return null;
    }
    @SuppressLint("WrongViewCast")
    private void initview(){
        app_version = (TextView) findViewById(R.id.about_app);
        this.findViewById(R.id.about_btn_back).setOnClickListener(this);
        this.findViewById(R.id.about_qustion_telephone).setOnClickListener(this);
        this.findViewById(R.id.about_qustion).setOnClickListener(this);

        // The version label is the app_version view, filled with the text from getAppInfo.
        app_version = (TextView) findViewById(R.id.app_version);
        app_version.setText("版本号  " + getAppInfo());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about_info);
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn_back:
                AboutAppWeActivity.this.finish();
                break;
            case R.id.about_qustion_telephone:
                Uri uri = Uri.parse("tel:400-000-0000");
                // ACTION_DIAL only opens the dialer with the number filled in, and the user must
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
            case R.id.about_qustion:

                // If no installed app handles this URI scheme, the ActivityNotFoundException is
                // swallowed and the tap does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1")));
                } catch (ActivityNotFoundException e) {
                }
                break;
        }
    }

}
