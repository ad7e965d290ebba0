/*
 * Friends of types 1 and 2 are collected from UserFriendDao, leaving out the signed-in user's own
 * dp number, and sorted by the pinyin comparator. No deduplication is done, so a user stored under
 * both types is listed twice. The message is looked up only when a row is tapped, using the id
 * saved from the intent. It is then readdressed to that friend and passed to SendIdCardTask.send.
 */
package net.eltatra.doctor.activity.picker;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.ContactUserAdapter;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.PinyinComparator;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.MessageDao3;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.SendIdCardTask;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * Lists the account's friends; a tap sends the stored message that the "messageid" extra names to that
 * friend and closes with SINGLE_USER_PICKER_RESULT.
 */
public class SingleUserPickerActivity extends BaseActivity {
    public static final int SINGLE_USER_PICKER_RESULT = 2002;
    /**
     * Read once in onCreate and used by every tap.
     */
    private String messageId;

    @FieldOrdinal(R.id.recent_friends_list)
    private ListView listView;
    private ImageView back_addgoodfriends_ui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_single_user_picker);
        messageId = getIntent().getStringExtra("messageid");

        final List<DoctorContactItem> friends = new ArrayList<DoctorContactItem>();
        for (int type = 1; type <= 2; type++) {
            for (User user : new UserFriendDao().getAllUser(type)) {
                // Compared with the current user's dp number from PrefsHelper, so the account's
                // own entry is left out of the list.
                if (!user.getDpNumber().equals(PrefsHelper.getInstance().getCurrentUser())) {
                    friends.add(new DoctorContactItem(user));
                }
            }
        }
        Collections.sort(friends, new PinyinComparator<DoctorContactItem>());
        listView.setAdapter(new ContactUserAdapter(this, friends));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseMessage message = new MessageDao3().getMessageById(messageId);
                // Only the recipient is changed; the rest of the stored message is sent as loaded.
                message.setTo(friends.get(position).getUser().getDpNumber());
                SendIdCardTask.send(message);
                // No data intent is attached, so the caller gets only the result code.
                setResult(SINGLE_USER_PICKER_RESULT);
                finish();
            }
        });

        // Unlike listView, this view is looked up by hand with findViewById.
        back_addgoodfriends_ui = (ImageView) findViewById(R.id.back_addgoodfriends_ui);
        back_addgoodfriends_ui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
