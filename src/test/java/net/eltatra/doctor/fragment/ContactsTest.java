/*
 * Covers the contacts tab and its friend flows by switching between accounts with app.signIn
 * inside one test. Seeded accounts 10000001 (phone 13800000001) and 10000002 (phone 13800000002)
 * exist, and store.add registers more and returns an Account whose dpnumber later steps use. One
 * account acts through cards, requests, groups and searches, then the other signs in to see the
 * result. Outcomes are read from NimLocal's friends, systemMessages and teams, from the backend
 * store, or from the status bar. The helpers each return the next screen or list, so a test chains
 * them in the order a user would tap.
 */
package net.eltatra.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NimLocal;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store.Account;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.LoginActivity;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.FriendsAddByRosterActivity;
import net.eltatra.doctor.adapter.ContactListAdapter;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.testing.PhoneContacts;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.widget.CustomEditText;
import uikit.session.activity.MessageActivity;

/**
 * The contacts tab: a friend request agreed to in the new-friend messages, the friend listed under the
 * letter of the name, the card, a remark name, a request to a third account, and deleting the friend; the
 * home tab's friend counts, deleting a patient found by a search, a request's text and sender, add friend's search,
 * a group made, listed and quit, a test push shown in the other account's status bar; a stranger's card and
 * its recommendation page; the add-friend phone book and radar.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Rule
    public App app = new App();

    /**
     * Tapping the tab again is harmless, so every helper below calls this first; it waits only for
     * an adapter, not for rows.
     */
    private static ListView contacts(Activity home) {
        home.findViewById(R.id.home_tab_contact).performClick();
        ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
        App.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Opens the contacts tab's add-friend screen and, from it, the way of adding that the button names. */
    private static Activity addFriend(Activity home, int way) {
        // The contacts tab must be showing for add_patient to be found on the home screen.
        contacts(home);
        home.findViewById(R.id.add_patient).performClick();
        Activity add = App.next(home);
        add.findViewById(way).performClick();
        // The first App.next is the add screen; this second one is the screen for the chosen way
        // of adding.
        return App.next(add);
    }

    private static Activity card(String dpnumber) {
        // This card takes the account number as "user_id", unlike the profile screens elsewhere,
        // which read "userId".
        return App.open(new Intent(RuntimeEnvironment.getApplication(), FriendIntroduceActivity.class)
                .putExtra("user_id", dpnumber));
    }

    /** Asks for the friendship from the card's add button, with the text typed into its dialog. */
    private static void request(Activity card, String text) {
        // The add button is tapped only once shown; the toast is reset so the wait below matches
        // this request's toast, not an earlier one.
        App.waitFor(() -> card.findViewById(R.id.btn_add_friend).getVisibility() == View.VISIBLE);
        ShadowToast.reset();
        card.findViewById(R.id.btn_add_friend).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(text);
        // The typed text goes out with the request; an empty string sends a request with no
        // message.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> "请求发送成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Makes the accounts friends in the NIM stand-in, as an agreed request does. */
    private static void friends(String one, String other) {
        NimLocal.listOf(NimLocal.friends, one).add(other);
        NimLocal.listOf(NimLocal.friends, other).add(one);
    }

    /** Taps the contacts tab's new-friend button; returns the list of requests and invitations it opens. */
    private static ListView requests(Activity home) {
        contacts(home);
        home.findViewById(R.id.imgBtnNew).performClick();
        // The list is returned without waiting for rows; callers read row 0 directly.
        return (ListView) App.next(home).findViewById(R.id.messages_list_view);
    }

    /** Taps the contacts tab's group button; returns the group list it opens. */
    private static ListView groups(Activity home) {
        contacts(home);
        home.findViewById(R.id.imgGroup).performClick();
        return (ListView) App.next(home).findViewById(R.id.lv_group);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Looks the view up from the decor view, so both overloads share one lookup.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void theRosterSearchFindsARegisteredContactAndClearingItBringsBackEveryRow() {
        // Type 1 registers this account; its realname is what the search below matches.
        app.backend.store.add("13800000003", "123456", 1).realname = "陈医生";
        // Each contact row gives a name, a spelling, an id and a phone number.
        PhoneContacts.give(new String[] {"陈医生", "chen yi sheng", "1", "13800000003"}, new String[] {"安华", "an hua", "2", "13900000009"});
        Activity home = app.signIn("13800000001", "123456");
        ListView book = (ListView) addFriend(home, R.id.add_by_contact).findViewById(R.id.country_lvcountry);
        // The roster is opened only after the phone book has listed both contacts.
        App.waitFor(() -> book.getAdapter() != null && book.getAdapter().getCount() == 2);
        Activity roster = addFriend(home, R.id.add_by_roster);
        ListView list = (ListView) roster.findViewById(R.id.friends_add_byroster_rosterlist);
        App.waitFor(() -> list.getAdapter() != null);
        EditText search = (EditText) roster.findViewById(R.id.friends_add_search_keyword);
        search.setText("陈");
        // The filter acts synchronously: "陈" leaves 1 of the 2 rows, and clearing the text brings
        // back both.
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void typingInTheRosterSearchBeforeItsListHasComeIsHarmless() throws Exception {
        app.signIn("13800000001", "123456");
        // Port 0 takes a free local port; nothing is accepted on it, so requests made while the
        // settings point here get no answer.
        try (ServerSocket silent = new ServerSocket(0)) {
            ServerSetting.set("http://127.0.0.1:" + silent.getLocalPort());
            Activity roster = Robolectric.buildActivity(FriendsAddByRosterActivity.class).create().start().resume().get();
            // The loading dialog is cancelled while the list is still missing; the test passes if
            // typing afterwards throws nothing.
            ShadowDialog.getLatestDialog().cancel();
            ((EditText) roster.findViewById(R.id.friends_add_search_keyword)).setText("a");
        }
    }

    @Test
    public void thePhoneBookListsARegisteredContactFirstAndItsCardShowsTheProfile() {
        Account chen = app.backend.store.add("13800000003", "123456", 1);
        chen.realname = "陈医生";
        app.backend.store.props(chen.dpnumber).putAll(Map.of("hospital", "市中医院", "department", "中医科", "title", "副主任医师"));
        // The registered contact is given as "138 0000 0003" with spaces, yet it must still be
        // matched to 13800000003 and listed first.
        PhoneContacts.give(new String[] {"陈医生", "chen yi sheng", "1", "138 0000 0003"}, new String[] {"安华", "an hua", "2", "13900000009"});

        Activity home = app.signIn("13800000001", "123456");
        Activity book = addFriend(home, R.id.add_by_contact);
        ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("陈医生", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("安华", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

        // The click goes to the row's inner layout, which carries the listener that opens the
        // card.
        row.findViewById(R.id.layout).performClick();
        Activity card = App.next(book);
        assertEquals("市中医院", ((TextView) card.findViewById(R.id.user_hosptical)).getText().toString());
        assertEquals("中医科", ((TextView) card.findViewById(R.id.user_office)).getText().toString());
        assertEquals("副主任医师", ((TextView) card.findViewById(R.id.user_professionTitle)).getText().toString());
    }

    @Test
    public void theRadarFindsTheAccountThatLocatedNearbyAMomentAgo() {
        // Account 10000002 reports its position to the backend before the radar searches.
        HttpUtil.doPost(app.backend.url() + "/DoctorAPI/api/nearby/locate", Map.of("userId", "10000002", "latitude", "31.2304", "longitude", "121.4737"));
        Activity home = app.signIn("13800000001", "123456");
        Activity radar = addFriend(home, R.id.add_by_radar);
        // Pressing the radar button starts the search; the simulated fix comes after.
        radar.findViewById(R.id.radar_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2314);
        here.setLongitude(121.4737);
        // The fix is 0.001 degrees of latitude north of the posted one, about 111 m (0.001 ×
        // roughly 111 km per degree), so the card reads "小于111米".
        shadowOf((LocationManager) radar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Activity card = App.next(radar);
        assertEquals("10000002", card.getIntent().getStringExtra("userId"));
        assertEquals("小于111米", ((TextView) card.findViewById(R.id.user_distance)).getText().toString());
    }

    @Test
    public void aStrangersCardShowsTheProfileAndRecommendsItsPage() {
        Account chen = app.backend.store.add("13800000003", "123456", 1);
        chen.realname = "陈医生";
        app.backend.store.props(chen.dpnumber).putAll(Map.of("hospital", "市中医院", "department", "中医科", "title", "副主任医师"));
        app.signIn("13800000001", "123456");
        Activity card = card(chen.dpnumber);
        TextView hospital = (TextView) card.findViewById(R.id.friend_hospital);
        App.waitFor(() -> "市中医院".equals(hospital.getText().toString()));
        assertEquals("中医科", ((TextView) card.findViewById(R.id.friend_office)).getText().toString());
        assertEquals("副主任医师", ((TextView) card.findViewById(R.id.friend_title)).getText().toString());

        card.findViewById(R.id.tall_to_friend).performClick();
        // The card's "url" extra is passed through ServerSetting.apply before fetching; the page
        // must show the name, then title and department, then hospital.
        String page = HttpUtil.doGet(ServerSetting.apply(shadowOf(card).getNextStartedActivity().getStringExtra("url")));
        assertTrue(page.contains("<h2>陈医生</h2><p>副主任医师　中医科</p><p>市中医院</p>"));
    }

    @Test
    public void friendListedByLetterOpenedRenamedThenDeleted() {
        Account chen = app.backend.store.add("13800000003", "123456", 1);
        chen.realname = "陈医生";
        app.backend.store.props(chen.dpnumber).put("hospital", "市中医院");

        app.signIn("13800000001", "123456");
        // The doctor sends the request; the new account then signs in and agrees to the first
        // entry in its new-friend list.
        request(card(chen.dpnumber), "");
        ListView requests = requests(app.signIn("13800000003", "123456"));
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.agree).performClick();
        // The agreement is complete once NIM lists the new friend for 10000001.
        App.waitFor(() -> NimLocal.friends.get("10000001").contains(chen.dpnumber));

        Activity home = app.signIn("13800000001", "123456");
        ListView list = contacts(home);
        App.waitFor(() -> list.getCount() == 1);
        // The only friend sits at position 0 under section 'C', the initial of the name's
        // spelling.
        assertEquals(0, ((ContactListAdapter) list.getAdapter()).getPositionForSection('C'));

        list.performItemClick(null, 0, 0);
        Activity card = App.next(home);
        TextView name = (TextView) card.findViewById(R.id.friend_name);
        assertEquals("陈医生", name.getText().toString());
        assertEquals("市中医院", ((TextView) card.findViewById(R.id.friend_hospital)).getText().toString());

        card.findViewById(R.id.frm_btn_share).performClick();
        // The intent this button starts is taken and opened by hand, so that the editor's result
        // can be passed back to the card below.
        Intent toEdit = shadowOf(card).getNextStartedActivity();
        Activity edit = App.open(toEdit);
        ((CustomEditText) edit.findViewById(R.id.customEditText1)).getmEditText().setText("老陈");
        edit.findViewById(R.id.btn_save).performClick();
        App.waitFor(edit::isFinishing);
        // The editor's result code and intent are delivered to the card as its answer to that
        // intent.
        shadowOf(card).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("老陈", name.getText().toString());
        // Remark names are stored per owner, then per friend.
        assertEquals("老陈", app.backend.store.petNames.get("10000001").get(chen.dpnumber));

        request(card("10000002"), "");
        // Sent from the still-open card session, the request to 10000002 appears as its first
        // system message, from 10000001.
        assertEquals("10000001", NimLocal.systemMessages.get("10000002").get(0).getFromAccount());

        // The long-press listener is called directly with position 0; confirming the dialog
        // deletes that friend on the server and in NIM.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> list.getCount() == 0);
        assertFalse(NimLocal.friends.get("10000001").contains(chen.dpnumber));
    }

    @Test
    public void aTestPushToTheOtherSeedAccountShowsInTheStatusBarAndOpensTheApp() {
        // The receiving account signs in first, and then the sender's session becomes the current
        // one.
        app.signIn("13800000002", "123456");
        Activity home = app.signIn("13800000001", "123456");
        contacts(home);
        // This button asks for the target account number in a dialog and sends a test push to it.
        home.findViewById(R.id.h5_bt).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.editText1)).setText("10000002");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        NotificationManager statusBar = home.getSystemService(NotificationManager.class);
        App.waitFor(() -> !shadowOf(statusBar).getAllNotifications().isEmpty());
        Notification push = shadowOf(statusBar).getAllNotifications().get(0);
        assertEquals("来自客户端的h5推送", shadowOf(push).getContentText().toString());
        Intent opens = shadowOf(push.contentIntent).getSavedIntent();
        // Tapping the notification opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void theHomeTabCountsTheFriendsOnceSynced() {
        // The friendship exists before sign-in, so the count comes from the first sync; 10000002
        // counts as a patient.
        friends("10000001", "10000002");
        Activity home = app.signIn("13800000001", "123456");
        App.waitFor(() -> "患者好友 1".equals(text(home, R.id.home_patient_count)));
        assertEquals("医生好友 0", text(home, R.id.home_doctor_count));
    }

    @Test
    public void aLongPressAfterASearchDeletesThePatientShown() {
        // A type-2 account counts as a patient, so the count below becomes 2.
        Account zhao = app.backend.store.add("13800000003", "123456", 2);
        zhao.realname = "赵患者";
        friends("10000001", "10000002");
        friends("10000001", zhao.dpnumber);
        Activity home = app.signIn("13800000001", "123456");
        App.waitFor(() -> "患者好友 2".equals(text(home, R.id.home_patient_count)));
        contacts(home);
        home.findViewById(R.id.btn_patient).performClick();
        // The filter field appears only after the patient button has switched the list.
        App.waitFor(() -> home.findViewById(R.id.filter_edit) != null);
        ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
        App.waitFor(() -> list.getCount() == 2);
        ((EditText) home.findViewById(R.id.filter_edit)).setText("赵");
        // Filtering by "赵" leaves exactly one row, the new patient.
        App.waitFor(() -> list.getCount() == 1);

        list.performItemClick(null, 0, 0);
        Activity card = App.next(home);
        App.waitFor(() -> "赵患者".equals(text(card, R.id.patient_name)));
        // For an existing friend the card hides the add button and offers a conversation.
        assertEquals(View.GONE, card.findViewById(R.id.btn_add_friend).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_conversation).getVisibility());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion removes only the filtered patient; 10000002 stays a friend.
        App.waitFor(() -> !NimLocal.friends.get("10000001").contains(zhao.dpnumber));
        assertTrue(NimLocal.friends.get("10000001").contains("10000002"));
    }

    @Test
    public void aRequestsTextIsShownToItsReceiver() {
        app.signIn("13800000001", "123456");
        request(card("10000002"), "我是王医生，请通过");
        ListView requests = requests(app.signIn("13800000002", "123456"));
        assertEquals("我是王医生，请通过", text(requests.getAdapter().getView(0, null, requests), R.id.content_text));
    }

    @Test
    public void aRequestsSenderShowsByNameToItsReceiver() {
        app.signIn("13800000001", "123456");
        request(card("10000002"), "");
        ListView requests = requests(app.signIn("13800000002", "123456"));
        // getChildCount needs the list to have laid out its row, and the sender must be shown by
        // its real name, not its number.
        App.waitFor(() -> requests.getChildCount() == 1 && "王医生".equals(text(requests.getChildAt(0), R.id.from_account_text)));
    }

    /** Doctor 13800000001 searches the phone from the contacts tab; returns the profile it opens. */
    private Activity searched(String phone) {
        // Each call signs in again as 13800000001 before searching.
        Activity search = addFriend(app.signIn("13800000001", "123456"), R.id.add_by_search);
        ((EditText) search.findViewById(R.id.number_et1)).setText(phone);
        search.findViewById(R.id.search_phone3).performClick();
        return App.next(search);
    }

    @Test
    public void aSearchByARegisteredPhoneOpensItsProfileToAdd() {
        Activity profile = searched("13800000002");
        // The name is compared after trimming the surrounding whitespace.
        assertEquals("李患者", text(profile, R.id.user_realName).trim());
        App.waitFor(() -> "添加该好友".equals(text(profile, R.id.iv_attention)));
    }

    @Test
    public void aSearchOpensAProfileWhoseHospitalNameHasASpace() {
        Account chen = app.backend.store.add("13800000003", "123456", 1);
        chen.realname = "陈医生";
        // A hospital name with an inner space must come back exactly as stored.
        app.backend.store.props(chen.dpnumber).put("hospital", "协和医院 西院");
        Activity profile = searched("13800000003");
        assertEquals("陈医生", text(profile, R.id.user_realName).trim());
        assertEquals("协和医院 西院", text(profile, R.id.user_hosptical));
    }

    @Test
    public void aGroupMadeFromTheContactsTabIsListedAndCanBeQuit() {
        friends("10000001", "10000002");
        Activity home = app.signIn("13800000001", "123456");
        contacts(home);
        home.findViewById(R.id.imgGroup).performClick();
        Activity rooms = App.next(home);
        rooms.findViewById(R.id.group_add).performClick();
        android.support.v7.app.AlertDialog name = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is found by the editor search, since the dialog's field has no id used
        // here.
        editor(name.getWindow().getDecorView()).setText("随访群");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] pick = new Intent[1];
        // The one-element array lets the lambda hand out the picker intent that it waited for.
        App.waitFor(() -> (pick[0] = shadowOf(rooms).getNextStartedActivityForResult().intent).getComponent() != null);
        // Clearing the started screens makes the App.next below return the chat that follows the
        // result, not the picker.
        shadowOf(rooms).clearNextStartedActivities();
        // The picked members go back under "RESULT_DATA" as a list of account numbers.
        shadowOf(rooms).receiveResult(pick[0], Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("RESULT_DATA", new ArrayList<>(List.of("10000002"))));
        assertEquals(MessageActivity.class, App.next(rooms).getClass());
        ListView mine = groups(home);
        assertEquals(1, mine.getCount());
        assertEquals("随访群", text(mine.getAdapter().getView(0, null, mine), R.id.tv_group_name));

        Activity patient = app.signIn("13800000002", "123456");
        // The group invitation arrives in the same new-friend list, and agreeing to it joins the
        // group.
        ListView invitations = requests(patient);
        invitations.getAdapter().getView(0, null, invitations).findViewById(R.id.agree).performClick();
        ListView joined = groups(patient);
        assertEquals(1, joined.getCount());
        ((ViewGroup) joined.getAdapter().getView(0, null, joined)).getChildAt(1).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list empties once the quit is done, and the only team in NimLocal no longer has
        // 10000002 as a member.
        App.waitFor(() -> joined.getCount() == 0);
        assertFalse(NimLocal.members(NimLocal.teams.keySet().iterator().next()).contains("10000002"));
    }

    /**
     * Depth-first over children before the view itself, it returns the first EditText found, or
     * null if there is none.
     */
    private static EditText editor(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editor(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof EditText ? (EditText) v : null;
    }
}
