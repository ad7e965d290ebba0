/*
 * Robolectric tests that drive the chat screens end to end. Each test signs in through the App
 * rule and opens a conversation or the messages tab. It acts by clicking views or by handing a
 * result back to an activity that asked for one, then reads the rows that the list adapters build.
 * Messages from the other side arrive through receive, which sends them as PATIENT through the
 * message service. Several tests sign in a second time, as 13800000002, and rely on messages sent
 * by the first account being found in the patient's conversation.
 */
package net.eltatra.doctor.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import backend.Store.Account;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.LoginActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.clinic.ClinicDorctorHoursActivity;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.session.model.UnreadNumManager;
import net.eltatra.doctor.testing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The messages tab and a conversation, signed in as the seed doctor, with the seed patient on the other side. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Account id of the seed patient; the seed doctor's id is "10000001", as the tests that sign
     * in as the patient show.
     */
    private static final String PATIENT = "10000002";

    /**
     * Supplies signIn, the back end's store, activity launching (next, open) and the polling
     * waitFor that every test uses.
     */
    @Rule
    public App app = new App();

    /**
     * Casts the found view to TextView, so the id must name a text view in that row or the cast
     * throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new view with a null convertView rather than reading the list's
     * children. The row therefore reflects the adapter's current data even if the list was never
     * laid out, and calling it again after a change shows the new state.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Sends the message as if PATIENT had sent it, so the target id inside the message decides
     * which conversation it lands in.
     */
    private static void receive(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessageAs(PATIENT, message);
        // A condition that holds at once; the tests use this call after an action to let pending
        // work run before they check anything.
        App.waitFor(() -> true);
    }

    /** The button of the conversation's action with the given title. */
    private static View action(Activity chat, String title) {
        // Every child of the action bar is cast to TextView and matched on its exact title text.
        ViewGroup actions = (ViewGroup) chat.findViewById(R.id.message_actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (title.equals(((TextView) actions.getChildAt(i)).getText().toString())) {
                return actions.getChildAt(i);
            }
        }
        // Fails the test with the missing title as the message when no child has that text.
        throw new AssertionError(title);
    }

    /** Taps the action and picks the file in the screen it opens. */
    private static void pick(Activity chat, String title, File file) {
        // The action must start its picker with startActivityForResult, or
        // getNextStartedActivityForResult returns null and the next line throws.
        action(chat, title).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Opens the contacts tab and waits until the friends are kept on the device. */
    private static void syncContacts(Activity home, String... friends) {
        // Only opening the contacts tab starts the friend sync here, so the tab must be clicked
        // before waiting.
        home.findViewById(R.id.home_tab_contact).performClick();
        // Waits until each given id can be read back through UserFriendDao; with no ids the
        // condition holds at once.
        App.waitFor(() -> Arrays.stream(friends).allMatch(f -> new UserFriendDao().getFriendById(f) != null));
    }

    /** The host's geocoder: every place is at one address. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {

        /**
         * Reports a geocoder as available so the app takes the reverse-geocoding path.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults and always returns the same single address, so
         * the location message text is fixed whatever fix is simulated.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "上海市黄浦区人民大道200号");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void textAndACaseCardSentToAFriendShowInTheConversationAndTheMessagesTab() {
        // Phone and password of the seed doctor account.
        Activity home = app.signIn("13800000001", "123456");
        SessionHelper.startP2PSession(home, PATIENT);
        // The activity that startP2PSession launched from home.
        Activity chat = App.next(home);
        ((EditText) chat.findViewById(R.id.message_input)).setText("你好");
        chat.findViewById(R.id.message_send).performClick();

        // The case action opens a picker whose result carries the chosen case as a JSON string in
        // the "ids" extra; the JSON is built by hand below.
        action(chat, "病例").performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("ids",
                "{\"dpnumber\":\"" + PATIENT + "\",\"imageUrl\":\"\",\"illcase\":{\"diagnose\":\"感冒\",\"guid\":\"g1\",\"illProcess\":\"受凉\",\"remark\":\"\",\"version\":\"1\"}}"));
        App.waitFor(() -> true);

        assertEquals("你好", text(row(chat, R.id.message_list, 0), R.id.message_item_body));
        // The card shows as text with a "[病历] " prefix rather than as the raw JSON.
        assertTrue(text(row(chat, R.id.message_list, 1), R.id.message_item_body).startsWith("[病历] "));
        // Both messages go to the same patient, so the messages tab holds one row for that
        // conversation.
        assertEquals(1, ((ListView) home.findViewById(R.id.recent_contacts_list)).getCount());
        // The row previews the case card with this spaced label instead of the message body.
        assertEquals("病 历", text(row(home, R.id.recent_contacts_list, 0), R.id.recent_item_content));
    }

    @Test
    public void aMessageFromTheFriendRaisesTheUnreadCountUntilTheConversationIsOpened() {
        Activity home = app.signIn("13800000001", "123456");
        // Addressed to the doctor's id and sent as the patient, so it counts as incoming for the
        // signed-in doctor.
        receive(MessageBuilder.createTextMessage("10000001", SessionTypeEnum.P2P, "医生您好"));
        View recent = row(home, R.id.recent_contacts_list, 0);
        assertEquals("1", text(recent, R.id.recent_item_unread));
        assertEquals(1, UnreadNumManager.getInstance().getSessionUnreadNum());

        ListView list = (ListView) home.findViewById(R.id.recent_contacts_list);
        // Opening the row starts the conversation with that friend.
        list.performItemClick(recent, 0, 0);
        Activity chat = App.next(home);
        assertEquals("医生您好", text(row(chat, R.id.message_list, 0), R.id.message_item_body));
        App.waitFor(() -> true);
        // Opening the conversation clears the session's unread count once queued work has run.
        assertEquals(0, UnreadNumManager.getInstance().getSessionUnreadNum());
        // A freshly built row is read because the earlier view still holds the old count.
        assertEquals(View.GONE, row(home, R.id.recent_contacts_list, 0).findViewById(R.id.recent_item_unread).getVisibility());
    }

    @Test
    public void aSystemNotificationOpensItsPageAndBeingKickedOutReturnsToSignIn() {
        Activity home = app.signIn("13800000001", "123456");
        // A System session message; the row's click behaviour comes from the JSON push content set
        // below, not from the text.
        IMMessage push = MessageBuilder.createTextMessage("10000001", SessionTypeEnum.System, "新的通知");
        // With type "h5", clicking the row opens WebPageActivity with the url from this JSON.
        push.setPushContent("{\"type\":\"h5\",\"url\":\"http://127.0.0.1/notice\",\"name\":\"通知\"}");
        receive(push);
        ListView list = (ListView) home.findViewById(R.id.recent_contacts_list);
        list.performItemClick(row(home, R.id.recent_contacts_list, 0), 0, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice", page.getStringExtra("url"));

        // Emits a password-error status to the registered status observers, as the client does
        // when the session is ended from elsewhere.
        NimLocal.emit(NimLocal.statusObservers, StatusCode.PWD_ERROR);
        App.waitFor(() -> true);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("KICK_OUT", false));
        // The home screen sends the user to LoginActivity with KICK_OUT true and finishes itself.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aTeamRowOpensTheTeamChatWhoseInfoScreenClosesItOnDismissal() {
        Activity home = app.signIn("13800000001", "123456");
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "会诊群");
        // One-element array so the callback can hand the new team id back to the test thread.
        String[] tid = new String[1];
        // Creates a normal team named as above with PATIENT as its member and no extra message.
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "", Arrays.asList(PATIENT))
                .setCallback(new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable exception) {
                        tid[0] = team.getId();
                    }
                });
        // Team creation reports through the callback, so the test polls until the id is set.
        App.waitFor(() -> tid[0] != null);
        receive(MessageBuilder.createTextMessage(tid[0], SessionTypeEnum.Team, "会诊开始"));
        View recent = row(home, R.id.recent_contacts_list, 0);
        assertEquals("会诊群", text(recent, R.id.recent_item_name));
        // Team rows prefix the last message with its sender, so only the ending is checked.
        assertTrue(text(recent, R.id.recent_item_content).endsWith(": 会诊开始"));

        ((ListView) home.findViewById(R.id.recent_contacts_list)).performItemClick(recent, 0, 0);
        Activity chat = App.next(home);
        ViewGroup buttons = (ViewGroup) chat.findViewById(R.id.message_buttons);
        // The team-info button is expected as the last child of the conversation's button bar.
        assertEquals("群资料", ((TextView) buttons.getChildAt(buttons.getChildCount() - 1)).getText().toString());
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult info = shadowOf(chat).getNextStartedActivityForResult();
        // The info screen is launched by hand from the recorded intent, since Robolectric only
        // records the start.
        Activity infoScreen = App.open(info.intent);
        infoScreen.findViewById(R.id.team_info_leave).performClick();
        App.waitFor(infoScreen::isFinishing);
        // Hands the info screen's result back to the chat, which closes itself when the user left
        // the team.
        shadowOf(chat).receiveResult(info.intent, shadowOf(infoScreen).getResultCode(), shadowOf(infoScreen).getResultIntent());
        assertTrue(chat.isFinishing());
        // Leaving removes the team from the signed-in doctor's team list.
        assertFalse(NIMClient.getService(TeamService.class).queryTeamListBlock().iterator().hasNext());
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void picturesAVideoAPlaceAndAnUnansweredCallShowInTheFriendsConversation() throws IOException {
        Activity home = app.signIn("13800000001", "123456");
        SessionHelper.startP2PSession(home, PATIENT);
        Activity chat = App.next(home);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Two 8×8 PNGs and a 16-byte file of zeros are enough for the app to send two pictures and
        // a video.
        File xray = new File(dir, "xray.png");
        File ct = new File(dir, "ct.png");
        File video = new File(dir, "visit.mp4");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", xray);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", ct);
        Files.write(video.toPath(), new byte[16]);
        pick(chat, "图片", xray);
        pick(chat, "图片", ct);
        pick(chat, "视频", video);

        // The location action needs this permission before it reads a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // Gives the location manager a GPS fix to report; the text shown comes from HostGeocoder,
        // not from these coordinates.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        action(chat, "位置").performClick();
        ListView mine = (ListView) chat.findViewById(R.id.message_list);
        // Two pictures, one video and one location give four rows.
        App.waitFor(() -> mine.getCount() == 4);
        // Checks that the action bar is still laid out with a non-zero width after the location
        // flow.
        assertTrue(action(chat, "图片").getWidth() > 0);

        action(chat, "语音通话").performClick();
        // Advances the main looper clock by the call timeout so the outgoing voice call ends
        // unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AVChatManager.TIMEOUT_MILLIS));
        // The unanswered call adds a fifth row.
        App.waitFor(() -> mine.getCount() == 5);
        assertEquals("[语音通话] 未接听", text(row(chat, R.id.message_list, 4), R.id.message_item_body));

        // Signs in as the patient to see the same five messages from the receiving side, in send
        // order.
        Activity theirs = app.signIn("13800000002", "123456");
        SessionHelper.startP2PSession(theirs, "10000001");
        Activity conversation = App.next(theirs);
        for (int i = 0; i < 2; i++) {
            ImageView picture = (ImageView) row(conversation, R.id.message_list, i).findViewById(R.id.message_item_picture);
            // Pictures load asynchronously, so each row's image view is polled until it has a
            // drawable.
            App.waitFor(() -> picture.getDrawable() != null);
        }
        // Video rows show a label followed by the file name.
        assertEquals("[视频] visit.mp4", text(row(conversation, R.id.message_list, 2), R.id.message_item_body));
        assertEquals("上海市黄浦区人民大道200号", text(row(conversation, R.id.message_list, 3), R.id.message_item_body));
        assertEquals("[语音通话] 未接听", text(row(conversation, R.id.message_list, 4), R.id.message_item_body));
    }

    @Test
    public void aPictureThatThePickerHandsOverAsADocumentReachesTheFriend() throws IOException {
        Activity home = app.signIn("13800000001", "123456");
        SessionHelper.startP2PSession(home, PATIENT);
        Activity chat = App.next(home);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // A document-provider content URI with no file path, so the app must read the picture
        // through the content resolver.
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        // Makes the content resolver return these PNG bytes when that URI is opened.
        shadowOf(chat.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(png.toByteArray()));
        action(chat, "图片").performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));

        Activity theirs = app.signIn("13800000002", "123456");
        SessionHelper.startP2PSession(theirs, "10000001");
        // The patient's conversation with the doctor; its first row must be the picture.
        ImageView picture = (ImageView) row(App.next(theirs), R.id.message_list, 0).findViewById(R.id.message_item_picture);
        App.waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void aDoctorsCardSentToAContactShowsAsACardInTheirConversation() {
        // Adds a third account of type 1 and gives it a real name, which the card text later
        // shows.
        Account zhang = app.backend.store.add("13800000003", "123456", 1);
        zhang.realname = "张医生";
        // Makes the patient, the doctor and the new account friends, so the share picker can list
        // the doctor and the doctor can resolve the card's account.
        NimLocal.listOf(NimLocal.friends, PATIENT).addAll(Arrays.asList("10000001", zhang.dpnumber));
        NimLocal.listOf(NimLocal.friends, "10000001").addAll(Arrays.asList(PATIENT, zhang.dpnumber));
        Activity home = app.signIn("13800000002", "123456");
        // The patient signs in and waits until both friends are stored on the device, since the
        // contact picker lists them from there.
        syncContacts(home, "10000001", zhang.dpnumber);
        Activity hours = App.open(new Intent(home, ClinicDorctorHoursActivity.class)
                .putExtra("dorctor_dpnumber", zhang.dpnumber).putExtra("realName", zhang.realname));
        // The share button opens a popup menu; its first item starts the contact picker.
        hours.findViewById(R.id.frm_btn_share).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.righttopmenulist)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(hours).getNextStartedActivity();
        Activity contacts = App.open(pick);
        ListView all = (ListView) contacts.findViewById(R.id.selector_all_user_list);
        // Finds the doctor's position among the picker's items; getAsInt throws if the doctor is
        // not listed.
        all.performItemClick(null, IntStream.range(0, all.getCount()).filter(i ->
                ((DoctorContactItem) all.getItemAtPosition(i)).getUser().getDpNumber().equals("10000001")).findFirst().getAsInt(), 0);
        // Hands the picker's result back to the hours screen, which then sends the card.
        shadowOf(hours).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        // One row in the patient's messages tab shows the card was sent.
        App.waitFor(() -> ((ListView) home.findViewById(R.id.recent_contacts_list)).getCount() == 1);

        Activity doctor = app.signIn("13800000001", "123456");
        // The doctor needs the new account stored locally before the card's row can show its name.
        syncContacts(doctor, zhang.dpnumber);
        SessionHelper.startP2PSession(doctor, PATIENT);
        Activity chat = App.next(doctor);
        // The card row shows a label and the real name set above.
        assertEquals("[名片] 张医生", text(row(chat, R.id.message_list, 0), R.id.message_item_body));
    }
}
