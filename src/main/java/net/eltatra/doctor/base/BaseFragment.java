package net.eltatra.doctor.base;

import android.support.v4.app.Fragment;

/** Base of the home screen's tab fragments. */
public class BaseFragment extends Fragment {
}
