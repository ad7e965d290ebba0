/*
 * Lists the signed-in account's friends, minus the option's filter, as a multiple-choice list of
 * display names. The confirm button returns the checked accounts when there are no more than
 * maxSelectNum of them. The option arrives as a serialized intent extra, and the names are built
 * in the same order as the accounts, so a checked position maps back to its account.
 */
package uikit.contact_selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;

import uikit.cache.FriendCache;
import uikit.cache.UserInfoCache;
import uikit.common.activity.UI;

/**
 * Picks friends (not those the option leaves out, at most its maximum) and gives their accounts back
 * as the RESULT_DATA string list.
 */
public class ContactSelectActivity extends UI {

    private static final String EXTRA_OPTION = "option";

    /**
     * Sent whole as a Serializable extra. By default it has the default title, no limit on the
     * number picked, and no filter.
     */
    public static class Option implements Serializable {

        public String title = "选择联系人";

        public int maxSelectNum = Integer.MAX_VALUE;

        public ArrayList<String> itemFilter;
    }

    /**
     * The cast means the context must be an Activity; the result comes back to that activity's
     * onActivityResult.
     */
    public static void startActivityForResult(Context context, Option option, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, ContactSelectActivity.class).putExtra(EXTRA_OPTION, option), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_contact_select_activity);
        final Option option = (Option) getIntent().getSerializableExtra(EXTRA_OPTION);
        ((TextView) findViewById(R.id.contact_select_title)).setText(option.title);

        final List<String> accounts = FriendCache.getInstance().getMyFriendAccounts();
        if (option.itemFilter != null) {
            // FriendCache hands out a list the caller may change, so the filter is removed from it
            // in place.
            accounts.removeAll(option.itemFilter);
        }
        List<String> names = new ArrayList<>();
        for (String account : accounts) {
            // A stranger whose name has not arrived yet shows as the bare account. A plain
            // ArrayAdapter does not observe UserInfoCache, so this list keeps the names it got
            // here.
            names.add(UserInfoCache.getInstance().getUserDisplayName(account));
        }
        final ListView list = (ListView) findViewById(R.id.contact_select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

        findViewById(R.id.contact_select_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                // Position i in the list is accounts.get(i). A position the user never touched
                // reads as false.
                for (int i = 0; i < accounts.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(accounts.get(i));
                    }
                }
                // Example: with maxSelectNum 1 and two friends checked, a toast shows and the
                // screen stays open. With none checked, an empty list is returned.
                if (selected.size() > option.maxSelectNum) {
                    Toast.makeText(ContactSelectActivity.this, "最多选择" + option.maxSelectNum + "人", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("RESULT_DATA", selected));
                finish();
            }
        });
    }
}
