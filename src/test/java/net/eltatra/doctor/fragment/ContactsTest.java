package net.eltatra.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimLocal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store.Account;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.LoginActivity;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.adapter.ContactListAdapter;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.widget.CustomEditText;

/**
 * The contacts tab: a friend request agreed to in the new-friend messages, the friend listed under the
 * letter of the name, the card, a remark name, a request to a third account, and deleting the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Rule
    public App app = new App();

    private static ListView contacts(Activity home) {
        home.findViewById(R.id.home_tab_contact).performClick();
        ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
        App.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static Activity card(String dpnumber) {
        return App.open(new Intent(RuntimeEnvironment.getApplication(), FriendIntroduceActivity.class)
                .putExtra("user_id", dpnumber));
    }

    /** Asks for the friendship from the card's add button. */
    private static void request(Activity card) {
        App.waitFor(() -> card.findViewById(R.id.btn_add_friend).getVisibility() == View.VISIBLE);
        ShadowToast.reset();
        card.findViewById(R.id.btn_add_friend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> "请求发送成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendListedByLetterOpenedRenamedThenDeleted() {
        Account chen = app.backend.store.add("13800000003", "123456", 1);
        chen.realname = "陈医生";
        app.backend.store.props(chen.dpnumber).put("hospital", "市中医院");

        app.signIn("13800000001", "123456");
        request(card(chen.dpnumber));
        Activity home = app.signIn("13800000003", "123456");
        contacts(home);
        home.findViewById(R.id.imgBtnNew).performClick();
        Activity messages = App.next(home);
        ListView requests = (ListView) messages.findViewById(R.id.messages_list_view);
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.agree).performClick();
        App.waitFor(() -> NimLocal.friends.get("10000001").contains(chen.dpnumber));

        home = app.signIn("13800000001", "123456");
        ListView list = contacts(home);
        App.waitFor(() -> list.getCount() == 1);
        assertEquals(0, ((ContactListAdapter) list.getAdapter()).getPositionForSection('C'));

        list.performItemClick(null, 0, 0);
        Activity card = App.next(home);
        TextView name = (TextView) card.findViewById(R.id.friend_name);
        assertEquals("陈医生", name.getText().toString());
        assertEquals("市中医院", ((TextView) card.findViewById(R.id.friend_hospital)).getText().toString());

        card.findViewById(R.id.frm_btn_share).performClick();
        Intent toEdit = shadowOf(card).getNextStartedActivity();
        Activity edit = App.open(toEdit);
        ((CustomEditText) edit.findViewById(R.id.customEditText1)).getmEditText().setText("老陈");
        edit.findViewById(R.id.btn_save).performClick();
        App.waitFor(edit::isFinishing);
        shadowOf(card).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("老陈", name.getText().toString());
        assertEquals("老陈", app.backend.store.petNames.get("10000001").get(chen.dpnumber));

        request(card("10000002"));
        assertEquals("10000001", NimLocal.systemMessages.get("10000002").get(0).getFromAccount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> list.getCount() == 0);
        assertFalse(NimLocal.friends.get("10000001").contains(chen.dpnumber));
    }

    @Test
    public void aTestPushToTheOtherSeedAccountShowsInTheStatusBarAndOpensTheApp() {
        app.signIn("13800000002", "123456");
        Activity home = app.signIn("13800000001", "123456");
        contacts(home);
        home.findViewById(R.id.h5_bt).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.editText1)).setText("10000002");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        NotificationManager statusBar = home.getSystemService(NotificationManager.class);
        App.waitFor(() -> !shadowOf(statusBar).getAllNotifications().isEmpty());
        Notification push = shadowOf(statusBar).getAllNotifications().get(0);
        assertEquals("来自客户端的h5推送", shadowOf(push).getContentText().toString());
        Intent opens = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
    }
}
