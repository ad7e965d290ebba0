/*
 * Adapts a list of items to rows whose holder class the factory picks for each position. A
 * recycled row is reused only when the holder in its tag is of exactly that class. Otherwise a new
 * holder is built with its no-argument constructor, given the context, adapter and inflated view,
 * and kept as the new view's tag. Every adapter registers with UserInfoCache, which redraws it
 * when a looked-up name arrives.
 */
package uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import uikit.cache.UserInfoCache;

/** A list adapter whose rows are {@link AbsViewHolder}s of the classes the factory names. */
public class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> items;
    private final ViewHolderFactory factory;

    public BaseListAdapter(Context context, List<T> items, ViewHolderFactory factory) {
        this.context = context;
        this.items = items;
        this.factory = factory;
        // The cache keeps adapters in a weak set, so registering here does not keep this adapter
        // alive.
        UserInfoCache.getInstance().observe(this);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Class<? extends AbsViewHolder> type = factory.viewHolderAtPosition(position);
        // The classes are compared exactly, so a row built for another holder class, even a
        // subclass, is rebuilt rather than reused.
        if (convertView == null || convertView.getTag().getClass() != type) {
            AbsViewHolder holder;
            try {
                // A holder class without a no-argument constructor that can be called fails here,
                // and the error is rethrown as an IllegalStateException.
                holder = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // These fields are set before inflate() runs, because the holder's findView reads
            // view.
            holder.context = context;
            holder.adapter = this;
            holder.view = LayoutInflater.from(context).inflate(holder.getResId(), parent, false);
            holder.inflate();
            convertView = holder.view;
            convertView.setTag(holder);
        }
        ((AbsViewHolder) convertView.getTag()).refresh(getItem(position));
        return convertView;
    }
}
