/*
 * Opens the conversation named by the intent extras and lists its stored messages through
 * BaseListAdapter, with holder classes chosen by ChatAccountHolder. onCreate places the case card
 * action first and the customization's actions after it, and tells each one its index, which its
 * request codes carry back to onActivityResult. The observers for incoming messages and cleared
 * sessions are registered in onCreate and removed in onDestroy. Sent and received messages are
 * appended to the one list the adapter shows.
 */
package uikit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;

import uikit.ChatAccountHolder;
import uikit.cache.TeamDataCache;
import uikit.cache.UserInfoCache;
import uikit.common.activity.UI;
import uikit.common.adapter.AbsViewHolder;
import uikit.common.adapter.BaseListAdapter;
import uikit.common.adapter.ViewHolderFactory;
import uikit.contact_selector.activity.ContactSelectActivity;
import uikit.session.SessionCustomization;
import uikit.session.action.BaseAction;
import uikit.session.action.IllCaseAction;
import uikit.session.helper.MessageHelper;

/**
 * A conversation (with one account, or in a team): its messages, an input that sends text, the kit's
 * case card action and the customization's actions under it, and the customization's buttons on the
 * title bar; a long press forwards a message to a friend. Messages of the session that arrive while it is
 * open are read at once.
 */
public class MessageActivity extends UI {

    private static final String EXTRA_SESSION_ID = "sessionId";
    private static final String EXTRA_SESSION_TYPE = "sessionType";
    private static final String EXTRA_CUSTOMIZATION = "customization";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BACK_TO = "backToClass";
    /**
     * Kept below 256, so it cannot collide with an action's code, which is always at least 256.
     */
    private static final int REQUEST_FORWARD = 1;

    private String sessionId;
    private SessionTypeEnum sessionType;
    private SessionCustomization customization;
    private Class<?> backToClass;

    private final List<IMMessage> messages = new ArrayList<>();
    private final List<BaseAction> actions = new ArrayList<>();
    private BaseListAdapter<IMMessage> adapter;
    /**
     * The message chosen by a long press; onActivityResult reads it when the contact picker
     * returns.
     */
    private IMMessage forwarding;

    /**
     * The customization travels as a Serializable extra, so it and its actions and buttons must be
     * serializable. NEW_TASK is added because Android requires it when starting an activity from a
     * context that is not an activity.
     */
    public static void start(Context context, String sessionId, SessionTypeEnum sessionType, SessionCustomization customization,
                             String title, Class<? extends Activity> backToClass) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        intent.putExtra(EXTRA_CUSTOMIZATION, customization);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_BACK_TO, backToClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
        customization = (SessionCustomization) getIntent().getSerializableExtra(EXTRA_CUSTOMIZATION);
        // Null when start was given no class; back then only finishes this screen.
        backToClass = (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK_TO);
        ((TextView) findViewById(R.id.message_title)).setText(getSessionTitle());

        // This order fixes the indexes: the case card is 0 and the customization's actions start
        // at 1. The customization's actions and buttons lists must not be null.
        actions.add(new IllCaseAction());
        actions.addAll(customization.actions);
        ViewGroup actionBar = (ViewGroup) findViewById(R.id.message_actions);
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            // The index given here is what makeRequestCode encodes, so it must equal this action's
            // position in actions, which onActivityResult looks up.
            action.setContainer(this, i);
            Button button = new Button(this);
            button.setText(action.getTitleId());
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            actionBar.addView(button);
        }
        ViewGroup buttonBar = (ViewGroup) findViewById(R.id.message_buttons);
        for (final SessionCustomization.CustomButton customButton : customization.buttons) {
            // A button says what it does by its picture's meaning: the team picture opens 群资料, the other one the 更多 pop-up.
            TextView button = new TextView(this);
            button.setText(customButton.iconId == R.drawable.nim_ic_message_actionbar_team ? "群资料" : "更多");
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(0, customButton.iconId, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customButton.onClick(MessageActivity.this, v, sessionId);
                }
            });
            buttonBar.addView(button);
        }

        // Loaded once; after this, messages reach the list only through the incoming observer and
        // sendMessage.
        messages.addAll(NIMClient.getService(MsgService.class).queryMessageListBlock(sessionId, sessionType));
        adapter = new BaseListAdapter<>(this, messages, new ViewHolderFactory() {
            @Override
            public Class<? extends AbsViewHolder> viewHolderAtPosition(int position) {
                // Reads from messages, the same list the adapter shows, so the positions agree.
                return ChatAccountHolder.getMsgViewHolder(messages.get(position));
            }
        });
        ListView list = (ListView) findViewById(R.id.message_list);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A filtered message is not forwarded. Returning false leaves the long press
                // unconsumed.
                if (ChatAccountHolder.getMsgForwardFilter().shouldIgnore(messages.get(position))) {
                    return false;
                }
                forwarding = messages.get(position);
                ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                option.title = "转发给";
                // Only one friend can be picked, and onActivityResult uses the first account
                // returned.
                option.maxSelectNum = 1;
                ContactSelectActivity.startActivityForResult(MessageActivity.this, option, REQUEST_FORWARD);
                return true;
            }
        });

        final EditText input = (EditText) findViewById(R.id.message_input);
        findViewById(R.id.message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Input that is only whitespace is ignored. Other text is sent as typed,
                // surrounding spaces included, and the input is cleared only after a send.
                if (!TextUtils.isEmpty(text.trim())) {
                    sendMessage(MessageBuilder.createTextMessage(sessionId, sessionType, text));
                    input.setText("");
                }
            }
        });

        // Registered after the adapter exists, because both observers call
        // adapter.notifyDataSetChanged.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        MessageHelper.getInstance().observeClearMessages(clearObserver, true);
    }

    private String getSessionTitle() {
        // A title passed to start takes precedence; otherwise the team's name or the account's
        // display name is used, falling back to the id.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            return title;
        }
        if (sessionType == SessionTypeEnum.Team) {
            Team team = TeamDataCache.getInstance().getTeamById(sessionId);
            return team != null ? team.getName() : sessionId;
        }
        return UserInfoCache.getInstance().getUserDisplayName(sessionId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front.
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
    }

    @Override
    protected void onDestroy() {
        // The same observer instances are passed with false; without this they would stay
        // registered after the screen is gone.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        MessageHelper.getInstance().observeClearMessages(clearObserver, false);
        super.onDestroy();
    }

    private final Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> received) {
            boolean mine = false;
            for (IMMessage message : received) {
                // A batch can hold messages of other sessions, so only those matching both id and
                // type are added.
                if (message.getSessionId().equals(sessionId) && message.getSessionType() == sessionType) {
                    messages.add(message);
                    mine = true;
                }
            }
            if (mine) {
                adapter.notifyDataSetChanged();
                // This also happens while the screen is in the background, as long as it has not
                // been destroyed.
                NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
            }
        }
    };

    private final Observer<String> clearObserver = new Observer<String>() {
        @Override
        public void onEvent(String clearedSessionId) {
            // Only the id is compared here, not the session type.
            if (clearedSessionId.equals(sessionId)) {
                messages.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void sendMessage(IMMessage message) {
        // The message is added to the list at once, without waiting for the send to finish.
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messages.add(message);
        adapter.notifyDataSetChanged();
    }

    /**
     * A picked friend gets the message being forwarded (a long press on a message the forward filter lets
     * through). A result for an action (see BaseAction.makeRequestCode) goes to that action with its own
     * code when it is RESULT_OK; any other result goes to the customization.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: index 0 with request code 5 was sent as (1 << 8) + 5 = 261, so 261 >> 8 gives
        // 1, minus 1 gives index 0, and 261 & 0xff gives 5. REQUEST_FORWARD, 1, gives index -1.
        int index = (requestCode >> 8) - 1;
        if (requestCode == REQUEST_FORWARD) {
            // The message is forwarded as a P2P message to the first picked account. A cancel or
            // an empty pick sends nothing.
            if (resultCode == RESULT_OK && !data.getStringArrayListExtra("RESULT_DATA").isEmpty()) {
                NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createForwardMessage(forwarding,
                        data.getStringArrayListExtra("RESULT_DATA").get(0), SessionTypeEnum.P2P), false);
            }
        } else if (index >= 0 && index < actions.size()) {
            // A result that is not RESULT_OK is dropped, so an action never hears of a cancel.
            if (resultCode == RESULT_OK) {
                actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
            }
        } else {
            // This branch receives codes below 256 other than REQUEST_FORWARD, and codes whose
            // index is beyond the actions.
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of that screen and closes
        // those above it; super then finishes this one.
        if (backToClass != null) {
            startActivity(new Intent(this, backToClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        super.onBackPressed();
    }
}
