/*
 * Each cell's image goes through the image loader using ImageLoader2 URIs and default options. The
 * last cell shows the add drawable and label. Other cells show the member's "header" path, or the
 * default head drawable when that is missing, with "name" as text.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.ImageLoader2;

/**
 * 群成员网格：每格头像和名字（"header"、"name"）。addData 在调用方的列表末尾加一格“添加”，
 * 所以点中 list.size() - 1 即添加成员。
 */
public class GroupInfoAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so there are no cells, not even the add cell, until addData is called.
     */
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    public GroupInfoAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<HashMap<String, Object>> list) {
        // Changes the caller's list before adopting it. Three members become four cells, with
        // position 3 as add; passing the same list again adds a second blank cell.
        list.add(new HashMap<String, Object>());
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_info_item, parent, false);
        }
        ImageView header = (ImageView) convertView.findViewById(R.id.member_header);
        TextView name = (TextView) convertView.findViewById(R.id.member_name);
        boolean add = position == list.size() - 1;
        Object path = list.get(position).get("header");
        // A missing "name" shows as the text "null", because of String.valueOf.
        name.setText(add ? "添加" : String.valueOf(list.get(position).get("name")));
        ImageLoader.getInstance().displayImage(add ? ImageLoader2.getAcceptableUri(R.drawable.chatoption_item_add)
                        : path != null ? ImageLoader2.getAcceptableUri(path.toString()) : ImageLoader2.getAcceptableUri(R.drawable.head),
                header, ImageLoader2.getDefaultDisplayOptions());
        return convertView;
    }
}
