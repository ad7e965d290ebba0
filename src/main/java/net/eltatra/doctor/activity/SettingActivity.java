package net.eltatra.doctor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import net.eltatra.doctor.R;
import net.eltatra.doctor.fragment.FragSetting;

/**
 * <p/>
 * <p/>
 * <p/>
 * 对外的设置界面
 *
 */
public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_setting);
        FragmentManager fragmentManager = getSupportFragmentManager ( );
        // commitAllowingStateLoss keeps the commit from throwing if the activity state has already
        // been saved. A new FragSetting is added only when there is no saved state to restore.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction ( ).add ( R.id.main_home, new FragSetting () ).commitAllowingStateLoss ();
        }
    }
}
