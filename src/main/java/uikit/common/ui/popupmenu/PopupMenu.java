/*
 * A drop-down list in a focusable PopupWindow whose rows are the titles of the items in the given
 * list. show refills the adapter from that list each time, so changes to the list appear on the
 * next show or after notifyData. A tap closes the window and passes the item at the tapped
 * position to the listener.
 */
package uikit.common.ui.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** A menu that drops down from a view; it shows the titles of the list it was given as that list is now. */
public class PopupMenu {

    public interface ItemClickListener {
        void onItemClick(PopupMenuItem item);
    }

    private final List<PopupMenuItem> items;
    private final ArrayAdapter<String> adapter;
    private final PopupWindow window;

    public PopupMenu(Context context, final List<PopupMenuItem> items, final ItemClickListener listener) {
        this.items = items;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // window is assigned later in this constructor, but this listener can only run
                // after show, when the window exists. The position indexes items directly because
                // notifyData adds one title per item, in list order.
                window.dismiss();
                listener.onItemClick(items.get(position));
            }
        });
        // The last argument makes the window focusable, so the list inside it can take focus.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Clears the adapter before adding the titles, so calling this more than once does not repeat
     * rows.
     */
    public void notifyData() {
        adapter.clear();
        for (PopupMenuItem item : items) {
            adapter.add(item.getTitle());
        }
    }

    public void show(View anchor) {
        notifyData();
        window.showAsDropDown(anchor);
    }
}
