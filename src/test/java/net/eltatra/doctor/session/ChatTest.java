package net.eltatra.doctor.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.LoginActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.session.model.UnreadNumManager;
import net.eltatra.doctor.testing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The messages tab and a conversation, signed in as the seed doctor, with the seed patient on the other side. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String PATIENT = "10000002";

    @Rule
    public App app = new App();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static void receive(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessageAs(PATIENT, message);
        App.waitFor(() -> true);
    }

    @Test
    public void textAndACaseCardSentToAFriendShowInTheConversationAndTheMessagesTab() {
        Activity home = app.signIn("13800000001", "123456");
        SessionHelper.startP2PSession(home, PATIENT);
        Activity chat = App.next(home);
        ((EditText) chat.findViewById(R.id.message_input)).setText("你好");
        chat.findViewById(R.id.message_send).performClick();

        ViewGroup actions = (ViewGroup) chat.findViewById(R.id.message_actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if ("病例".equals(((TextView) actions.getChildAt(i)).getText().toString())) {
                actions.getChildAt(i).performClick();
            }
        }
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("ids",
                "{\"dpnumber\":\"" + PATIENT + "\",\"imageUrl\":\"\",\"illcase\":{\"diagnose\":\"感冒\",\"guid\":\"g1\",\"illProcess\":\"受凉\",\"remark\":\"\",\"version\":\"1\"}}"));
        App.waitFor(() -> true);

        assertEquals("你好", text(row(chat, R.id.message_list, 0), R.id.message_item_body));
        assertTrue(text(row(chat, R.id.message_list, 1), R.id.message_item_body).startsWith("[病历] "));
        assertEquals(1, ((ListView) home.findViewById(R.id.recent_contacts_list)).getCount());
        assertEquals("病 历", text(row(home, R.id.recent_contacts_list, 0), R.id.recent_item_content));
    }

    @Test
    public void aMessageFromTheFriendRaisesTheUnreadCountUntilTheConversationIsOpened() {
        Activity home = app.signIn("13800000001", "123456");
        receive(MessageBuilder.createTextMessage("10000001", SessionTypeEnum.P2P, "医生您好"));
        View recent = row(home, R.id.recent_contacts_list, 0);
        assertEquals("1", text(recent, R.id.recent_item_unread));
        assertEquals(1, UnreadNumManager.getInstance().getSessionUnreadNum());

        ListView list = (ListView) home.findViewById(R.id.recent_contacts_list);
        list.performItemClick(recent, 0, 0);
        Activity chat = App.next(home);
        assertEquals("医生您好", text(row(chat, R.id.message_list, 0), R.id.message_item_body));
        App.waitFor(() -> true);
        assertEquals(0, UnreadNumManager.getInstance().getSessionUnreadNum());
        assertEquals(View.GONE, row(home, R.id.recent_contacts_list, 0).findViewById(R.id.recent_item_unread).getVisibility());
    }

    @Test
    public void aSystemNotificationOpensItsPageAndBeingKickedOutReturnsToSignIn() {
        Activity home = app.signIn("13800000001", "123456");
        IMMessage push = MessageBuilder.createTextMessage("10000001", SessionTypeEnum.System, "新的通知");
        push.setPushContent("{\"type\":\"h5\",\"url\":\"http://127.0.0.1/notice\",\"name\":\"通知\"}");
        receive(push);
        ListView list = (ListView) home.findViewById(R.id.recent_contacts_list);
        list.performItemClick(row(home, R.id.recent_contacts_list, 0), 0, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice", page.getStringExtra("url"));

        NimLocal.emit(NimLocal.statusObservers, StatusCode.PWD_ERROR);
        App.waitFor(() -> true);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("KICK_OUT", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aTeamRowOpensTheTeamChatWhoseInfoScreenClosesItOnDismissal() {
        Activity home = app.signIn("13800000001", "123456");
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "会诊群");
        String[] tid = new String[1];
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "", Arrays.asList(PATIENT))
                .setCallback(new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable exception) {
                        tid[0] = team.getId();
                    }
                });
        App.waitFor(() -> tid[0] != null);
        receive(MessageBuilder.createTextMessage(tid[0], SessionTypeEnum.Team, "会诊开始"));
        View recent = row(home, R.id.recent_contacts_list, 0);
        assertEquals("会诊群", text(recent, R.id.recent_item_name));
        assertTrue(text(recent, R.id.recent_item_content).endsWith(": 会诊开始"));

        ((ListView) home.findViewById(R.id.recent_contacts_list)).performItemClick(recent, 0, 0);
        Activity chat = App.next(home);
        ViewGroup buttons = (ViewGroup) chat.findViewById(R.id.message_buttons);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult info = shadowOf(chat).getNextStartedActivityForResult();
        Activity infoScreen = App.open(info.intent);
        infoScreen.findViewById(R.id.team_info_leave).performClick();
        App.waitFor(infoScreen::isFinishing);
        shadowOf(chat).receiveResult(info.intent, shadowOf(infoScreen).getResultCode(), shadowOf(infoScreen).getResultIntent());
        assertTrue(chat.isFinishing());
        assertFalse(NIMClient.getService(TeamService.class).queryTeamListBlock().iterator().hasNext());
    }
}
