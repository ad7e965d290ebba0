package uikit.common.fragment;

import android.support.v4.app.Fragment;

/** A fragment that a {@link uikit.common.activity.UI} screen shows in the container it names. */
public class TFragment extends Fragment {

    private int containerId;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }
}
