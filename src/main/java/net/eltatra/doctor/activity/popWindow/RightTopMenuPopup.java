/*
 * Wraps a PopupWindow holding a ListView of menu entries, each with text, a left-hand icon and its
 * own click listener. Callers add entries with addMenu and then call showAsDropDown with an anchor
 * view. A tap dismisses the popup first and then calls that entry's listener. The adapter reads
 * menuList directly and addMenu does not notify it, so entries belong in the list before the popup
 * is shown.
 */
package net.eltatra.doctor.activity.popWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;

public class RightTopMenuPopup implements AdapterView.OnItemClickListener{
    /**
     * Shared by the adapter and onItemClick; list positions index straight into it.
     */
    private List<MenuItem2> menuList;
    private LayoutInflater inflater;
    private ListView listView;
    private PopupWindow popupWindow;
    private Context context; 

    public interface MenuItemClickListener {
        void onMenuItemClick(MenuItem2 menuItem);
    }

    public RightTopMenuPopup(Context context) {
        menuList = new ArrayList<MenuItem2>();
        inflater = LayoutInflater.from(context);
        this.context = context;

        View popupView = inflater.inflate(R.layout.widget_right_top_menu, null);
        listView = (ListView) popupView.findViewById(R.id.righttopmenulist);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(this);
        // Width comes from the right_popmenu_width dimension and height wraps the list.
        popupWindow = new PopupWindow(popupView, context.getResources().getDimensionPixelSize(R.dimen.right_popmenu_width),
            ViewGroup.LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失 
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));  
    }

    /**
     * Appends without any duplicate check; order of calls is display order.
     */
    public void addMenu(MenuItem2 item) {
        menuList.add(item);
    }

    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a label, a drawable resource id and the listener for one entry; none of these can be
     * changed after construction.
     */
    public static class MenuItem2 {
        private String text;
        private int resourceId;
        private MenuItemClickListener menuItemClickListener;
        public MenuItem2(String text, int resourceId, MenuItemClickListener menuItemClickListener) {
            this.text = text;
            this.resourceId = resourceId;
            this.menuItemClickListener = menuItemClickListener;
        }
        public int getImageResource() {
            return resourceId;
        }
        public MenuItemClickListener getMenuItemClickListener() {
            return menuItemClickListener;
        }
        public String getText() {
            return text;
        }
    }

    public class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores the recycled view v.
            View view = inflater.inflate(R.layout.item_righttopmenu, null);
            TextView tv = (TextView)view.findViewById(R.id.item_righttopmenu_text);
            tv.setText(menuList.get(position).getText());
            Drawable drawable= context.getResources().getDrawable(menuList.get(position).getImageResource());
            // setCompoundDrawables draws nothing without bounds, so they are set here to the
            // drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
            tv.setCompoundDrawables(drawable, null, null, null);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The entry's listener is called after dismissing, so each item added must carry a
        // non-null listener.
        MenuItem2 menuItem = menuList.get(position);
        menuItem.getMenuItemClickListener().onMenuItemClick(menuItem);
    }

    public void showAsDropDown(View parent, int viewWidth) {
        // viewWidth is used as the x offset from the anchor, and the y offset comes from the
        // popmenu_yoff dimension.
        popupWindow.showAsDropDown(parent, viewWidth, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
        // Focus and outside touch are set after showing, and update() applies them to the open
        // window; with the background drawable from the constructor, a touch outside dismisses it.
        popupWindow.setFocusable(true); 
        popupWindow.setOutsideTouchable(true);
        popupWindow.update(); 
    }
}
