/*
 * Robolectric tests of the older screens against the back end held by the App rule. Each test
 * signs in over XMPP through ConnectionManager, then drives activities, DAOs or a friend's own
 * XMPPConnection. It then checks what reached the server store, the local database or the other
 * side. The After hook clears the manager's static connection so that each test's sign-in connects
 * anew.
 */
package net.eltatra.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.RedPointLocal;
import net.eltatra.d2p.doctor.beans.TextMessage;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FindDoctorByManualSuccessActivity;
import net.eltatra.doctor.activity.message.BatchMessageChatManagerActivity;
import net.eltatra.doctor.activity.message.GroupMessageChatActivity;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.adapter.AdapterCycle;
import net.eltatra.doctor.adapter.ChatMsgViewAdapter;
import net.eltatra.doctor.config.ApplicationConfig;
import net.eltatra.doctor.dao.impl.BatchMemberDaoImpl;
import net.eltatra.doctor.dao.impl.DiscussRoomMembersDaoImpl;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.fragment.FragFriend;
import net.eltatra.doctor.fragment.FragIllCase;
import net.eltatra.doctor.fragment.FragMessage;
import net.eltatra.doctor.fragment.FragSetting;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.service.MessageSendService;
import net.eltatra.doctor.task.network.IllcaseSyncToServerTask;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.utils.AppUtils;

/** The older generation: its home after the XMPP sign-in, its one-to-one and bulk chats, the manual find-a-doctor. */
@RunWith(RobolectricTestRunner.class)
public class LegacyGenerationTest {

	/**
	 * The rule exposes backend.store, which the case and bulk tests read and seed directly.
	 */
	@Rule
	public App app = new App();

	/** Signs out and lets the connection manager go, so the next test's sign-in joins that test's server. */
	@After
	public void signOut() throws Exception {
		// The connection is a static field reached by reflection. When it is null, because the
		// test never signed in or already called signOut itself, nothing is done.
		Field connection = ConnectionManager.class.getDeclaredField("connection");
		connection.setAccessible(true);
		if (connection.get(null) != null) {
			((XMPPConnection) connection.get(null)).disconnect();
			connection.set(null, null);
		}
	}

	/** Signs in over XMPP as the older home does (its connection manager), and starts its send service. */
	private void signIn(String phone, String dpnumber) {
		// The fixed password matches the one friend() logs in with and the one given to the extra
		// account in the bulk test.
		AppUtils.getInstance().setCurrentUser(phone);
		AppUtils.getInstance().setCurrentPwd("123456");
		// The wait passes only once the current user has changed from the phone number to the
		// account id and that account's own row exists locally.
		ConnectionManager.getInstance().manualReconnect();
		App.waitFor(() -> dpnumber.equals(AppUtils.getInstance().getCurrentUser()) && new UserDaoImpl().getFriendById(dpnumber) != null);
		// The send service is created only after sign-in, once the connection exists.
		Robolectric.buildService(MessageSendService.class).create();
	}

	/** Another account signed in from its own connection, made the doctor's friend from both sides. */
	private XMPPConnection friend(String phone, String dpnumber) throws Exception {
		// A second, independent connection to the same server and port that the app uses.
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(ApplicationConfig.getServer(), ApplicationConfig.getPort()));
		other.connect();
		other.login(phone, "123456");
		// The doctor's side subscribes to the friend, and the friend's roster adds account
		// 10000001, so this helper assumes the test signed in as 10000001.
		ConnectionManager.getInstance().getConnection().getUserProvider().subscribe(dpnumber, "", null);
		other.getRoster().createEntry("10000001@" + other.getServiceName(), null, "", null);
		// Returns only after the local table records relation 3 for the friend, so later steps
		// find the friend already stored.
		App.waitFor(() -> new UserDaoImpl().getRelation(dpnumber) == 3);
		return other;
	}

	@Test
	public void homeOpensWithItsTabsAfterTheXmppSignIn() {
		signIn("13800000001", "10000001");
		Activity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		assertEquals("王医生", ((TextView) home.findViewById(R.id.newui_home_user_name)).getText().toString());
		int[] buttons = {R.id.newui_bottom_illcase, R.id.newui_bottom_msg, R.id.newui_bottom_contact, R.id.newui_bottom_setting};
		Class<?>[] tabs = {FragIllCase.class, FragMessage.class, FragFriend.class, FragSetting.class};
		// Each tab is clicked and followed by one empty wait, so the fragment transaction has run
		// before the container is checked.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			App.waitFor(() -> true);
			assertTrue(tabs[i].isInstance(((NewHomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragmentbox)));
		}
	}

	@Test
	public void aMessageToAFriendIsSentStoredAndListed() throws Exception {
		signIn("13800000001", "10000001");
		XMPPConnection patient = friend("13800000002", "10000002");
		// The collector is created before sending so the incoming chat message is not missed.
		PacketCollector received = patient.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class).putExtra("user_id", "10000002");
		Activity chat = App.open(intent);
		((TextView) chat.findViewById(R.id.et_sendmessage1)).setText("您好");
		chat.findViewById(R.id.btn_send).performClick();
		App.waitFor(() -> received.pollResult() instanceof Message);
		// Waits for a list count of 2 after the single send.
		App.waitFor(() -> ((ListView) chat.findViewById(R.id.mc_listview)).getAdapter().getCount() == 2);
		// Page 0 with size 10 must hold the sent text as its first entry.
		assertEquals("您好", new MessageDaoImpl().getMessageByPage("10000002", 0, 10).get(0).getData());
	}

	@Test
	public void aChatLeftAndReturnedToTakesEachMessageOnce() throws Exception {
		signIn("13800000001", "10000001");
		friend("13800000002", "10000002");
		Intent one = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class).putExtra("user_id", "10000002");
		// Each chat goes through a full leave-and-return cycle. The assertion below fails if
		// returning registers a second receiver for either add action.
		Robolectric.buildActivity(MessageChatActivity.class, one).setup().pause().stop().restart().start().resume();
		Intent group = new Intent(RuntimeEnvironment.getApplication(), GroupMessageChatActivity.class).putExtra("groupId", "1001");
		Robolectric.buildActivity(GroupMessageChatActivity.class, group).setup().pause().stop().restart().start().resume();
		for (String action : new String[] {Actions.MESSAGE_ADD_ACTION, Actions.GROUPMESSAGE_ADD_ACTION}) {
			assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size());
		}
	}

	@Test
	public void aChatListsTwoMessagesAMonthApartOldestFirst() {
		signIn("13800000001", "10000001");
		long now = System.currentTimeMillis();
		// The second age is 30 × 86,400,000 = 2,592,000,000 ms. This exceeds the int range, so the
		// L suffix keeps the product from overflowing. The message ids become m0 and m2592000000.
		for (long age : new long[] {0, 30 * 86400000L}) {
			TextMessage message = new TextMessage();
			message.setMessageId("m" + age);
			message.setFrom("10000002");
			message.setTo("10000001");
			message.setData("第" + age + "条");
			message.setTime(now - age);
			new MessageDaoImpl().addMessage(message);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class).putExtra("user_id", "10000002");
		ChatMsgViewAdapter rows = (ChatMsgViewAdapter) ((HeaderViewListAdapter) ((ListView) App.open(intent).findViewById(R.id.mc_listview)).getAdapter()).getWrappedAdapter();
		// Row 0 must be the month-old message, so rows are ordered oldest first.
		assertEquals("m" + 30 * 86400000L, rows.getItem(0).getMessage().getMessageId());
	}

	@Test
	public void aBannerOfOneItemOpensThatItemWhenTapped() {
		Context context = RuntimeEnvironment.getApplication();
		List<RedPointLocal> items = new ArrayList<>();
		items.add(new RedPointLocal(R.drawable.viewpager_2, "h5", "http://example.org/"));
		ViewPager pager = new ViewPager(context);
		((View) new AdapterCycle(context, pager, items).instantiateItem(pager, 0)).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Constance.ACTION_HOME_PAGER_CLICK, sent.get(sent.size() - 1).getAction());
		assertEquals(0, sent.get(sent.size() - 1).getIntExtra("pos", -1));
	}

	@Test
	public void aDoctorAskedForByHandIsListed() {
		// Signs in as 10000002 here, not as the doctor account the other tests use.
		signIn("13800000002", "10000002");
		Activity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.newui_home_find_doctor_btn).performClick();
		Activity find = App.next(home);
		((TextView) find.findViewById(R.id.find_doctor_hosptial_txt)).setText("市第一人民医院");
		((TextView) find.findViewById(R.id.find_doctor_name_txt)).setText("王医生");
		((TextView) find.findViewById(R.id.find_doctor_remark)).setText("头痛");
		find.findViewById(R.id.find_doctor_submit_btn).performClick();
		assertTrue(App.next(find) instanceof FindDoctorByManualSuccessActivity);
		// A second tap on the same button is expected to open a list of records rather than the
		// form, with the new request in row 0.
		home.findViewById(R.id.newui_home_find_doctor_btn).performClick();
		Activity records = App.next(home);
		ListView list = records.findViewById(R.id.listView);
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.find_doctor_record_doctor_name);
		assertEquals("王医生", name.getText().toString());
	}

	@Test
	public void aCaseWhoseTextHoldsAnAmpersandIsAddedAsWritten() throws Exception {
		signIn("13800000001", "10000001");
		IllCaseInfo illCase = new IllCaseInfo();
		illCase.setGuid("case-amp");
		// The ampersand and the less-than sign must reach the store unchanged, not escaped or cut
		// off.
		illCase.setDiagnose("咳嗽&发热");
		illCase.setRemark("体温<38");
		assertTrue(ConnectionManager.getInstance().getConnection().getIllCaseProvider().addIllCase(illCase));
		assertEquals("咳嗽&发热", app.backend.store.cases.get(0).get("diagnose"));
		assertEquals("体温<38", app.backend.store.cases.get(0).get("remark"));
	}

	@Test
	public void aCaseIsReportedSyncedOnlyWhileThereIsAConnection() throws Exception {
		signIn("13800000001", "10000001");
		net.eltatra.doctor.bean.IllCaseInfo saved = new net.eltatra.doctor.bean.IllCaseInfo();
		saved.setRemark("咳嗽三天");
		String guid = new IllCaseInfoDaoImpl().insertNewIllCaseInfo(saved);
		IllcaseSyncToServerTask online = new IllcaseSyncToServerTask();
		TaskExecutor.execute(online, guid);
		// While connected the task must report true within 20 seconds, and the remark must already
		// be in the store.
		assertTrue(online.get(20, TimeUnit.SECONDS));
		assertEquals("咳嗽三天", app.backend.store.cases.get(0).get("remark"));
		// Dropping the connection here makes the same guid's second sync report false; the After
		// hook then finds the field null.
		signOut();
		IllcaseSyncToServerTask offline = new IllcaseSyncToServerTask();
		TaskExecutor.execute(offline, guid);
		assertFalse(offline.get(20, TimeUnit.SECONDS));
	}

	@Test
	public void aBulkMessageReachesThePickedFriends() throws Exception {
		// Seeds a third account in the store so that it can sign in as the second friend.
		app.backend.store.add("13800000003", "123456", 2).realname = "张患者";
		signIn("13800000001", "10000001");
		List<PacketCollector> inboxes = new ArrayList<>();
		for (String[] f : new String[][] {{"13800000002", "10000002"}, {"13800000003", "10000003"}}) {
			inboxes.add(friend(f[0], f[1]).createPacketCollector(new MessageTypeFilter(Message.Type.chat)));
		}
		Activity manager = App.open(new Intent(RuntimeEnvironment.getApplication(), BatchMessageChatManagerActivity.class));
		manager.findViewById(R.id.chat_add).performClick();
		Activity picker = App.next(manager);
		ListView friends = picker.findViewById(R.id.listview);
		// Waits until both friends are listed before any row is picked.
		App.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// Clicking each of the two rows picks both friends for the bulk list.
			friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		}
		((TextView) picker.findViewById(R.id.ed_batch_name)).setText("复诊提醒");
		picker.findViewById(R.id.btn_ok).performClick();
		Activity chat = App.next(picker);
		((TextView) chat.findViewById(R.id.et_sendmessage1)).setText("明天复诊");
		chat.findViewById(R.id.btn_send).performClick();
		for (PacketCollector inbox : inboxes) {
			Message[] got = new Message[1];
			// The one-element array lets the lambda keep the polled message. Each inbox must
			// receive the bulk text as a chat body.
			App.waitFor(() -> (got[0] = (Message) inbox.pollResult()) != null);
			assertEquals("明天复诊", got[0].getBody());
		}
	}

	@Test
	public void aFriendInTwoBulkListsAndTwoRoomsStaysInEach() {
		signIn("13800000001", "10000001");
		BatchMemberDaoImpl batches = new BatchMemberDaoImpl();
		DiscussRoomMembersDaoImpl rooms = new DiscussRoomMembersDaoImpl();
		for (String id : new String[] {"1", "2"}) {
			// The same friend goes into lists 1 and 2 of both tables. List 1 must still hold
			// exactly him afterwards, so inserting him into list 2 must not move or drop him.
			batches.burkInsert(Arrays.asList("10000002"), id);
			rooms.burkInsert(Arrays.asList("10000002"), id);
		}
		assertEquals(Arrays.asList("10000002"), batches.getBatchMember("1"));
		assertEquals(Arrays.asList("10000002"), rooms.getDiscussRoomMember("1"));
	}
}
