package uikit.common.adapter;

import android.content.Context;
import android.view.View;

/** One row of a {@link BaseListAdapter}: made once per row view, refreshed with each item shown in it. */
public abstract class AbsViewHolder {

    protected Context context;
    protected BaseListAdapter adapter;
    protected View view;

    protected abstract int getResId();

    /** Finds the row's views, once, after the layout is inflated. */
    protected abstract void inflate();

    protected abstract void refresh(Object item);

    protected BaseListAdapter getAdapter() {
        return adapter;
    }

    protected View findView(int id) {
        return view.findViewById(id);
    }
}
