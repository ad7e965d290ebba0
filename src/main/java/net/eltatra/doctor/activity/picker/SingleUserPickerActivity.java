package net.eltatra.doctor.activity.picker;

import android.widget.ImageView;
import android.widget.ListView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.inject.FieldOrdinal;

public class SingleUserPickerActivity extends BaseActivity {
    /**
     * Result code set by this picker, kept apart from AllUserPickerActivity's 2001.
     */
    public static final int SINGLE_USER_PICKER_RESULT = 2002;
    private String messageId;

    @FieldOrdinal(R.id.recent_friends_list)
    private ListView listView;
    private ImageView back_addgoodfriends_ui;
}
