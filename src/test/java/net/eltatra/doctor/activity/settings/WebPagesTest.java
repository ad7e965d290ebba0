/*
 * Checks the statistics web page screen: the URL it loads, how its WebViewClient routes links, and
 * the JavaScript bridge registered as "eltatra". It also checks the recommended-patient list
 * reached from the orders screen and in-app sharing of a page to a friend. Bridge calls are made
 * on the Java object directly, with no script, and results are read from the backend store, the
 * NIM lists or the next started screen.
 */
package net.eltatra.doctor.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.netease.nimlib.sdk.NimLocal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.WebJsBridge;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Rule
	public App app = new App();

	@Test
	public void theStatisticsPageComesFromTheServerWithMyNumbers() {
		Activity page = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_statistics);
		// The shadow records the last URL given to the WebView; no page is actually rendered.
		String url = shadowOf((WebView) page.findViewById(R.id.webpage_webview)).getLastLoadedUrl();
		assertEquals(app.backend.url() + "/jeeoss/oss/chart/doctor?dpnumber=10000001", url);
		// The same URL is fetched over HTTP to prove that the backend serves a page naming the
		// account and its number.
		assertTrue(HttpUtil.doGet(url).contains("<p>王医生（10000001）</p>"));
	}

	@Test
	public void aLinkToAnotherHostOpensInTheBrowserAndOneOnThePagesOwnHostInThePage() {
		Activity page = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_statistics);
		WebView web = page.findViewById(R.id.webpage_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client is called directly: a link to a foreign host starts an ACTION_VIEW intent
		// carrying the same URL.
		client.shouldOverrideUrlLoading(web, "http://example.org/offer");
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/offer", browser.getDataString());
		String own = app.backend.url() + "/service.htm";
		// A link on the backend's own host is loaded into the WebView instead of opening a
		// browser.
		client.shouldOverrideUrlLoading(web, own);
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aPageAppliesForTheActivityAndOpensAProfile() {
		Activity page = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_statistics);
		WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) page.findViewById(R.id.webpage_webview)).getJavascriptInterface("eltatra");
		bridge.apply("overseasMedicine");
		// The application is confirmed by a dialog with a text_button; the store is checked only
		// once that dialog is up.
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_button) != null);
		assertTrue(app.backend.store.applicants.contains("10000001"));

		// openChat with an account number opens that account's FriendsInfoActivity with the number
		// as "userId".
		bridge.openChat("10000002");
		Activity profile = App.next(page);
		assertEquals(FriendsInfoActivity.class, profile.getClass());
		assertEquals("10000002", profile.getIntent().getStringExtra("userId"));
	}

	@Test
	public void recommendedPatientsAreListedAndOpenTheirProfile() {
		Activity orders = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_echange_num);
		// The patients list opens from a view on the orders screen, not from the me tab.
		Activity patients = MeTab.open(orders, R.id.linearlayout_textview_white_text);
		ListView list = patients.findViewById(R.id.doctor_list);
		// Two recommended patients are expected; the row at index 1 is the one for account
		// 10000002.
		App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// getView builds a detached row, and its own click listener opens the profile.
		View row = list.getAdapter().getView(1, null, list);
		row.performClick();
		Activity profile = App.next(patients);
		assertEquals("10000002", profile.getIntent().getStringExtra("userId"));
	}

	@Test
	public void aPageSharedInTheAppToAFriendArrivesInTheirMessagesTab() {
		// The friendship is recorded in both directions before sign-in so that the contacts sync
		// picks it up.
		NimLocal.listOf(NimLocal.friends, "10000001").add("10000002");
		NimLocal.listOf(NimLocal.friends, "10000002").add("10000001");
		Activity home = MeTab.home(app, "13800000001");
		home.findViewById(R.id.home_tab_contact).performClick();
		// Visiting the contacts tab fills the local friend table; the picker lists friends only
		// once it is filled.
		App.waitFor(() -> new UserFriendDao().getFriendById("10000002") != null);
		home.findViewById(R.id.home_tab_setting).performClick();
		WebPageActivity page = (WebPageActivity) MeTab.open(home, R.id.frg_mine_statistics);
		// the page's script asks for sharing in the app
		page.setShareType(1);
		page.findViewById(R.id.webpage_share).performClick();
		Activity picker = App.next(page);
		ListView friends = picker.findViewById(R.id.recent_friends_list);
		// The only friend, 10000002, is the single row.
		assertEquals(1, friends.getCount());
		// An item click with a null view at position 0 selects that friend and closes the picker
		// with its result code.
		friends.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(SingleUserPickerActivity.SINGLE_USER_PICKER_RESULT, shadowOf(picker).getResultCode());

		// Signing in as the receiver makes its recent contacts list the current one; its first row
		// must show the shared page's URL.
		Activity theirs = app.signIn("13800000002", "123456");
		ListView recent = theirs.findViewById(R.id.recent_contacts_list);
		TextView content = recent.getAdapter().getView(0, null, recent).findViewById(R.id.recent_item_content);
		assertEquals(page.getIntent().getStringExtra("url"), content.getText().toString());
	}
}
