package uikit.common.activity;

import net.eltatra.doctor.base.BaseActivity;

import uikit.common.fragment.TFragment;

/** A screen that hosts the chat kit's fragments. */
public class UI extends BaseActivity {

    /** Shows the fragment in its container (replacing what was there) and returns it. */
    public TFragment addFragment(TFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(fragment.getContainerId(), fragment).commitAllowingStateLoss();
        return fragment;
    }
}
