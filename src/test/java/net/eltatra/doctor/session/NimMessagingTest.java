/*
 * Exercises the NIM client calls directly against a Backend started fresh for each test, with
 * ServerSetting pointed at it and the NimLocal state cleared. login and recentContacts wrap the
 * asynchronous calls and pump the main looper until their callbacks run. The first test sends as
 * one account, logs out and signs in as the other to read the receiver's view.
 */
package net.eltatra.doctor.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.config.ServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store.Account;

/**
 * Chat through the NIM stand-in: sign-in with the token the back end issued, a message sent as
 * LocationAction builds it, the receiver's recent contacts and unread count. It calls NIM directly;
 * ChatTest drives the same through the uikit screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NimMessagingTest {

    private Backend backend;

    @Before
    public void start() throws Exception {
        // Started before the setting is changed, since its URL is needed to set it.
        backend = Backend.start(0);
        ServerSetting.set(backend.url());
        // Empties the client's local state so no contacts or messages carry over from other tests.
        NimLocal.clear();
    }

    @After
    public void stop() {
        // Resets the server setting so later tests do not reach this stopped back end.
        ServerSetting.set(null);
        backend.stop();
    }

    /**
     * Returns the callback's code, or 0 if no callback came in time.
     */
    private int login(String account, String token) throws InterruptedException {
        // 0 means no reply yet, so a callback that reported 0 would look like a timeout.
        final int[] code = {0};
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token)).setCallback(new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int c, LoginInfo result, Throwable exception) {
                code[0] = c;
            }
        });
        // Polls at most 500 times with 10 ms sleeps, about five seconds, pumping the main looper
        // each time so a posted callback can run.
        for (int i = 0; i < 500 && code[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return code[0];
    }

    private List<RecentContact> recentContacts() {
        final List<RecentContact> contacts = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                contacts.addAll(result);
            }
        });
        // A single idle is enough when the callback is posted to the main looper; if it has not
        // arrived, the list comes back empty.
        shadowOf(Looper.getMainLooper()).idle();
        return contacts;
    }

    @Test
    public void aMessageSentShowsInTheRecentContactsAndIsUnreadForTheReceiver() throws Exception {
        Account doctor = backend.store.add("13900000001", "pw", 1);
        Account patient = backend.store.add("13900000002", "pw", 2);
        assertEquals(200, login(doctor.dpnumber, doctor.token));
        final List<RecentContact> changed = new ArrayList<>();
        // Records every batch of changed recent contacts while the doctor sends.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(changed::addAll, true);

        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createLocationMessage(patient.dpnumber, SessionTypeEnum.P2P, 30.27, 120.15, "西湖"), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(patient.dpnumber, changed.get(0).getContactId());
        // The sender's own recent contact carries no unread count.
        assertEquals(0, recentContacts().get(0).getUnreadCount());

        NIMClient.getService(AuthService.class).logout();
        assertEquals(200, login(patient.dpnumber, patient.token));
        RecentContact fromDoctor = recentContacts().get(0);
        assertEquals(doctor.dpnumber, fromDoctor.getContactId());
        assertEquals(doctor.dpnumber, fromDoctor.getFromAccount());
        // The one message from the doctor is unread on the receiving side.
        assertEquals(1, fromDoctor.getUnreadCount());
        NIMClient.getService(MsgService.class).clearUnreadCount(doctor.dpnumber, SessionTypeEnum.P2P);
        // Clearing the only session leaves no unread messages in total.
        assertEquals(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    @Test
    public void signInWithATokenTheServerDidNotIssueFails() throws Exception {
        Account doctor = backend.store.add("13900000003", "pw", 1);
        // A token the back end did not issue is refused with a 302 code from the login callback.
        assertEquals(302, login(doctor.dpnumber, doctor.token + "x"));
    }
}
