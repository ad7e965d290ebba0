/*
 * Shows a titled list of MenuItem2 entries and runs the listener of the entry that is tapped.
 * addMenuItem keeps the items and their texts in two parallel lists in insertion order, so one
 * index names the same entry in both. show builds a separate AlertDialog, shows it, and then
 * replaces its content with a custom layout holding one inflated row per item; this instance only
 * stores the data.
 */
package net.eltatra.doctor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;

public class MenuDialog extends AlertDialog {

    String title = "";

    List<MenuItem2> items = new ArrayList<MenuItem2>();

    List<String> menuNames = new ArrayList<String>();

    public MenuDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    public void addMenuItem(MenuItem2 i) {
        this.items.add(i);
        this.menuNames.add(i.getText());
    }

    @Override
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(this.title);
        // The builder's list maps which to the item at that index; this list is replaced when
        // setContentView installs the custom layout below.
        builder.setItems(this.menuNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                items.get(which).getOnClickListener().handleClick();
            }
        });

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        // Replaces the shown dialog's content with the custom layout; the title view and the row
        // container are then looked up by id in it.
        alertDialog.setContentView(R.layout.activity_list_textlist);
        TextView tv=(TextView) alertDialog.findViewById(R.id.content_user);
        tv.setText(this.title);

        LinearLayout menuList = (LinearLayout) alertDialog.findViewById(R.id.menulist);
        for (final MenuItem2 item : this.items) {
            View itemView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_menudialog, null);
            TextView itemText = (TextView) itemView.findViewById(R.id.item_menudialog_text);
            itemText.setText(item.getText());
            // Runs the item's listener first, then dismisses the shown dialog and this instance;
            // an exception while dismissing is only printed.
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.getOnClickListener().handleClick();
                    try {
                        alertDialog.dismiss();
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            menuList.addView(itemView);
        }
    }

}
