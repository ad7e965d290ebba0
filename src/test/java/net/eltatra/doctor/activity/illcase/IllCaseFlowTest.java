/*
 * Exercises the case screens against the in-memory backend: building a case from the body map, the
 * patient form and the photo picker, then listing, sharing, searching, editing and deleting it.
 * Other tests cover save validation, an offline start, detail numbers and comments, choosing a
 * friend or oneself as patient, and picking a friend's case to send. Child screens are driven one
 * after another and their results passed back with back, since Robolectric does not return
 * activity results by itself. friendsCases seeds a friend and server cases before opening the
 * selection screen, and menu opens an entry of the details screen's more menu.
 */
package net.eltatra.doctor.activity.illcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Store.Account;
import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.fragment.FragIllCase;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.widget.TipedInput;

/**
 * Creating a case (patient, body-map category, two photos), list, details, search, edit, delete; a
 * case saved from the home screen's case tab is listed there at once; oneself chosen as a case's patient.
 */
@RunWith(RobolectricTestRunner.class)
public class IllCaseFlowTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own App rule
	 * and store.
	 */
	@Rule
	public App app = new App();

	/**
	 * Sets doctor 10000001 as current user before each test, which the tests that build activities
	 * directly rely on instead of signing in.
	 */
	@Before
	public void signedIn() {
		PrefsHelper.getInstance().setCurrentUser("10000001");
		PrefsHelper.getInstance().setUserType("doctor");
	}

	/** From the case tab's add button, opens the new case's patient screen. */
	private static Activity newCasesPatient(Activity home) {
		// The case tab is selected first so that its add button is the one clicked.
		home.findViewById(R.id.home_tab_illcase).performClick();
		home.findViewById(R.id.illcase_add).performClick();
		Activity add = App.next(home);
		add.findViewById(R.id.illcase_add_userinfo).performClick();
		return App.next(add);
	}

	/** Hands the child's result back to the screen that started it. */
	private static void back(Activity parent, Activity child) {
		// receiveResult needs the intent the parent used to start the child, taken here from the
		// parent's recorded starts for result, together with the child's result code and intent.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Opens the friend 10000002's cases to pick one to send, the given cases (with these attachments) on the server. */
	private Activity friendsCases(JsonArray affixs, String... guids) {
		// The friend row is written before the screen opens; one test later deletes it to check a
		// row whose creator is no longer a friend.
		User friend = new User();
		friend.setDpNumber("10000002");
		friend.setRealName("李患者");
		new UserFriendDao().insertFriend(friend);
		for (String guid : guids) {
			JsonObject c = new JsonObject();
			c.addProperty("guid", guid);
			c.addProperty("createby", "10000002");
			// Every text field of each case gets the same value, so the rows differ only by guid.
			for (String f : new String[] {"category", "remark", "diagnose", "illProcess"}) {
				c.addProperty(f, "感冒");
			}
			c.addProperty("version", 1L);
			c.addProperty("createat", 1L);
			// The same affixs array is shared by every case; Gson stores a null argument as JSON
			// null.
			c.add("affixs", affixs);
			app.backend.store.illcases.put(guid, c);
		}
		// The selection screen is opened for patient 10000002 through its dpnumber extra.
		return App.open(new Intent(RuntimeEnvironment.getApplication(), IllcaseSelectIllcaseNew.class).putExtra("dpnumber", "10000002"));
	}

	/**
	 * Reads the radio button from the row's current child view, so the row must already be laid
	 * out.
	 */
	private static boolean checked(ListView list, int row) {
		return ((RadioButton) list.getChildAt(row).findViewById(R.id.radio)).isChecked();
	}

	/**
	 * Opens the more menu and clicks the given position of its list dialog; the tests use 0 to
	 * edit and 1 to delete.
	 */
	private static void menu(Activity details, int item) {
		details.findViewById(R.id.illcase_view_more).performClick();
		((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, item, item);
	}

	/**
	 * setContentLength(50) must leave the inner EditText's input class as text, which masking with
	 * TYPE_MASK_CLASS isolates.
	 */
	@Test
	public void aTextFieldGivenAMaximumLengthStillTakesText() {
		TipedInput remark = new TipedInput(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		remark.setContentLength(50);
		int type = ((EditText) remark.findViewById(R.id.widget_tipinput_content)).getInputType();
		assertEquals(InputType.TYPE_CLASS_TEXT, type & InputType.TYPE_MASK_CLASS);
	}

	@Test
	public void aCaseIsCreatedListedFoundEditedAndDeleted() throws Exception {
		// The add screen is built directly, relying on the user set in signedIn.
		Activity add = Robolectric.buildActivity(IllCaseAddActivity.class).setup().get();
		add.findViewById(R.id.illcase_select_category).performClick();
		Activity human = App.next(add);
		// The same chest tap as the body-map test: 150,180 at 320 dpi, scaled to this density.
		float scale = human.getResources().getDisplayMetrics().densityDpi / 320f;
		((ViewGroup) human.findViewById(R.id.category_body_main_body)).getChildAt(0)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150 * scale, 180 * scale, 0));
		Activity categories = App.next(human);
		ListView list = categories.findViewById(R.id.illcase_category_list);
		list.getAdapter().getView(0, null, list).performClick();
		// Results are passed back innermost first: the category list to the body map, then the
		// body map to the add screen.
		back(human, categories);
		back(add, human);

		add.findViewById(R.id.illcase_add_userinfo).performClick();
		Activity patient = App.next(add);
		((TipedInput) patient.findViewById(R.id.illcase_add_edit_user_realname)).setText("张三");
		patient.findViewById(R.id.illcase_edit_save).performClick();
		back(add, patient);

		add.findViewById(R.id.illcase_add_addsuffix).performClick();
		Activity photos = App.next(add);
		photos.findViewById(R.id.illcase_add_addsuffix).performClick();
		// The pop_addPatient entry of the newest popup starts the picker whose result is supplied
		// below with two files.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_addPatient).performClick();
		ArrayList<String> picked = new ArrayList<>();
		// Two 40x30 PNG files are written to the app's files directory so the photo screen has
		// real images to read.
		for (int i = 0; i < 2; i++) {
			File f = new File(photos.getFilesDir(), i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			picked.add(f.getPath());
		}
		// The picked paths are passed under the dataList extra with RESULT_OK.
		shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("dataList", picked));
		photos.findViewById(R.id.illcase_add_suffix_save).performClick();
		App.waitFor(photos::isFinishing);
		back(add, photos);
		// Both photos must show as children of the attachment container.
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.illcase_affix_container)).getChildCount());

		((EditText) add.findViewById(R.id.illcase_add_remark)).setText("咳嗽三天");
		add.findViewById(R.id.illcase_add_save).performClick();
		App.waitFor(add::isFinishing);
		// After saving the case with its two photos, the store must hold four files.
		assertEquals(4, app.backend.store.files.size());

		// A bare FragmentActivity hosts FragIllCase so the case list can be checked on its own;
		// commitNow attaches the fragment at once.
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragIllCase()).commitNow();
		ListView cases = home.findViewById(R.id.pulldownview1);
		// The list has header views, so rows are counted on the wrapped adapter.
		ListAdapter rows = ((HeaderViewListAdapter) cases.getAdapter()).getWrappedAdapter();
		App.waitFor(() -> rows.getCount() == 1);
		rows.getView(0, null, cases).performClick();
		Activity details = App.next(home);
		TextView symptom = details.findViewById(R.id.symptom_text);
		App.waitFor(() -> "咳嗽三天".equals(symptom.getText().toString()));
		assertEquals("张三", ((TextView) details.findViewById(R.id.contacts_name)).getText().toString());
		assertEquals("支气管炎", ((TextView) details.findViewById(R.id.classification_text)).getText().toString());
		details.findViewById(R.id.illcase_view_more).performClick();
		ListView items = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		// The last menu item starts a share screen whose url extra is fetched; the page must
		// contain the patient, category and remark table rows.
		items.performItemClick(null, items.getCount() - 1, items.getCount() - 1);
		String shared = HttpUtil.doGet(ServerSetting.apply(shadowOf(details).getNextStartedActivity().getStringExtra("url")));
		assertTrue(shared.contains("<tr><td>患者</td><td>张三</td></tr><tr><td>分类</td><td>支气管炎</td></tr><tr><td>病情描述</td><td>咳嗽三天</td></tr>"));

		// Searching 咳嗽 must find the case through its remark.
		Activity search = Robolectric.buildActivity(IllCaseSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.cloud_input)).setText("咳嗽");
		search.findViewById(R.id.btn_search).performClick();
		ListView found = search.findViewById(R.id.listView);
		App.waitFor(() -> found.getAdapter() != null);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		details = App.next(search);

		menu(details, 0);
		Activity edit = App.next(details);
		((EditText) edit.findViewById(R.id.illcase_add_remark)).setText("咳嗽五天");
		edit.findViewById(R.id.illcase_add_save).performClick();
		App.waitFor(edit::isFinishing);
		// The edit must reach the remark of the single stored case.
		assertEquals("咳嗽五天", app.backend.store.illcases.values().iterator().next().get("remark").getAsString());

		menu(details, 1);
		// Deleting needs the confirm dialog's positive button, after which the store's case map
		// must be empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> app.backend.store.illcases.isEmpty());
		home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragIllCase()).commitNow();
		cases = home.findViewById(R.id.pulldownview1);
		App.waitFor(() -> true);
		// A case list built anew after the delete must have no rows.
		assertEquals(0, ((HeaderViewListAdapter) cases.getAdapter()).getWrappedAdapter().getCount());
	}

	/**
	 * Doctor 10000001 and a new doctor are friends both ways; once the contact tab lists that one
	 * friend, picking him from the roster must fill name and phone, and the phone field must keep
	 * the same number of child views.
	 */
	@Test
	public void aFriendPickedAsTheCasesPatientFillsTheNameAndPhone() {
		Account chen = app.backend.store.add("13800000003", "123456", 1);
		chen.realname = "陈医生";
		NimLocal.listOf(NimLocal.friends, "10000001").add(chen.dpnumber);
		NimLocal.listOf(NimLocal.friends, chen.dpnumber).add("10000001");
		Activity home = app.signIn("13800000001", "123456");
		home.findViewById(R.id.home_tab_contact).performClick();
		ListView friends = home.findViewById(R.id.country_lvcountry);
		App.waitFor(() -> friends.getAdapter() != null && friends.getCount() == 1);

		Activity patient = newCasesPatient(home);
		TipedInput phone = patient.findViewById(R.id.illcase_add_edit_user_phone);
		int parts = phone.getChildCount();
		patient.findViewById(R.id.btn_illcase_choose_user_remoteroster).performClick();
		Activity roster = App.next(patient);
		ListView rows = roster.findViewById(R.id.illcase_user_rosterlist);
		App.waitFor(() -> rows.getAdapter() != null);
		// Every roster row is built and the one with the friend's name clicked; if none matched,
		// nothing would be clicked and the fields stay empty.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if ("陈医生".equals(((TextView) row.findViewById(R.id.illcase_roster_name)).getText().toString())) {
				row.performClick();
			}
		}
		back(patient, roster);
		App.waitFor(() -> "13800000003".equals(phone.getText()));
		assertEquals("陈医生", ((TipedInput) patient.findViewById(R.id.illcase_add_edit_user_realname)).getText());
		assertEquals(parts, phone.getChildCount()); // filled and read, the field is still one field
	}

	/**
	 * Save is refused first for the missing category, then, after a category arrives with result
	 * code 9900, for the empty remark; the screen stays open and nothing is stored.
	 */
	@Test
	public void savingWithoutACategoryOrARemarkIsRefused() {
		Activity add = Robolectric.buildActivity(IllCaseAddActivity.class).setup().get();
		add.findViewById(R.id.illcase_add_save).performClick();
		assertEquals("请选择病例的分类", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.illcase_select_category).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 9900, new Intent().putExtra("category", "感冒"));
		add.findViewById(R.id.illcase_add_save).performClick();
		assertEquals("病情描述是必填的哦，快填写完整保存吧^v^", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing() && app.backend.store.illcases.isEmpty());
	}

	/**
	 * The adapter is taken before the add screen saves, so its count must reach 1 on that same
	 * adapter without a pull to refresh.
	 */
	@Test
	public void aSavedCaseIsInTheListWithoutAPull() {
		Activity home = app.signIn("13800000001", "123456");
		home.findViewById(R.id.home_tab_illcase).performClick();
		ListView cases = home.findViewById(R.id.pulldownview1);
		ListAdapter rows = ((HeaderViewListAdapter) cases.getAdapter()).getWrappedAdapter();
		home.findViewById(R.id.illcase_add).performClick();
		Activity add = App.next(home);
		add.findViewById(R.id.illcase_select_category).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 9900, new Intent().putExtra("category", "感冒"));
		((EditText) add.findViewById(R.id.illcase_add_remark)).setText("咳嗽三天");
		add.findViewById(R.id.illcase_add_save).performClick();
		App.waitFor(() -> rows.getCount() == 1);
	}

	/**
	 * Both mobile and wifi are marked disconnected before sign-in; the case tab must then show its
	 * guide and the network toast.
	 */
	@Test
	public void theCasesTabOpenedOfflineWithNoCasesYetShowsTheGuideAndAsksForANetwork() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		Activity home = app.signIn("13800000001", "123456");
		home.findViewById(R.id.home_tab_illcase).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.guide).getVisibility());
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The admission and outpatient numbers typed into the detail form must read back on a saved
	 * case's view screen, and a comment added there must be listed when the case is opened again.
	 */
	@Test
	public void aViewedCasesDetailsShowBothNumbersAndOnesOwnCommentStays() {
		Activity add = Robolectric.buildActivity(IllCaseAddActivity.class).setup().get();
		add.findViewById(R.id.illcase_select_category).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 9900, new Intent().putExtra("category", "感冒"));
		add.findViewById(R.id.illcase_add_detailinfo).performClick();
		Activity form = App.next(add);
		((EditText) form.findViewById(R.id.illcase_add_detailinfo_AD)).setText("M001");
		((EditText) form.findViewById(R.id.illcase_add_detailinfo_outpatient)).setText("Z002");
		form.findViewById(R.id.illcase_add_illdetails_save).performClick();
		back(add, form);
		((EditText) add.findViewById(R.id.illcase_add_remark)).setText("咳嗽三天");
		add.findViewById(R.id.illcase_add_save).performClick();
		App.waitFor(add::isFinishing);
		// The store's first key is taken as the case saved just above, its only case.
		Intent open = new Intent(add, IllCaseViewActivity.class).putExtra("illcaseguid", app.backend.store.illcases.keySet().iterator().next());

		Activity view = App.open(open);
		view.findViewById(R.id.illcase_add_detailinfo).performClick();
		Activity details = App.next(view);
		assertEquals("M001", ((EditText) details.findViewById(R.id.illcase_add_detailinfo_AD)).getText().toString());
		assertEquals("Z002", ((EditText) details.findViewById(R.id.illcase_add_detailinfo_outpatient)).getText().toString());

		// The add button is clicked only once it has a click listener.
		App.waitFor(() -> view.findViewById(R.id.illcase_comments_addbtnfoc).hasOnClickListeners());
		((EditText) view.findViewById(R.id.illcase_comments_text)).setText("复查");
		view.findViewById(R.id.illcase_comments_addbtnfoc).performClick();
		// A second view screen is opened with the same intent, so the comment list is loaded anew
		// rather than read from the first screen.
		ViewGroup comments = App.open(open).findViewById(R.id.illcase_comments_list);
		App.waitFor(() -> comments.getChildCount() == 1);
	}

	/**
	 * Patient 10000002 gets an add-friend system message from doctor 10000001 and accepts it; once
	 * the doctor count shows one, choosing oneself must fill the patient's own name and phone.
	 */
	@Test
	public void choosingOneselfAsACasesPatientAfterAFriendSyncFillsTheNameAndPhone() {
		NimLocal.listOf(NimLocal.systemMessages, "10000002").add(new SystemMessage(SystemMessageType.AddFriend, "10000001", "10000001"));
		Activity home = app.signIn("13800000002", "123456");
		home.findViewById(R.id.home_tab_contact).performClick();
		home.findViewById(R.id.imgBtnNew).performClick();
		ListView requests = App.next(home).findViewById(R.id.messages_list_view);
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.agree).performClick();
		TextView doctors = home.findViewById(R.id.home_doctor_count);
		App.waitFor(() -> "医生好友 1".equals(doctors.getText().toString()));

		Activity patient = newCasesPatient(home);
		patient.findViewById(R.id.btn_illcase_choose_user_self).performClick();
		TipedInput name = patient.findViewById(R.id.illcase_add_edit_user_realname);
		App.waitFor(() -> "李患者".equals(name.getText()));
		assertEquals("13800000002", ((TipedInput) patient.findViewById(R.id.illcase_add_edit_user_phone)).getText());
	}

	@Test
	public void aDoctorWithNoFriendsYetSeesTheEmptyListToSendACaseToWithoutTheLoadingDialog() {
		// Built with no stored friends, the send-to-friend screen's loading dialog must still
		// close.
		Robolectric.buildActivity(IllcaseSelectFriendNew.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		App.waitFor(() -> !loading.isShowing());
	}

	/**
	 * Clicking row 0 and then row 1 must uncheck row 0; row 1 is read after notifyDataSetChanged
	 * rebinds the rows.
	 */
	@Test
	public void onlyTheLastCasePickedToSendIsChecked() {
		Activity cases = friendsCases(new JsonArray(), "case-1", "case-2");
		ListView list = cases.findViewById(R.id.illcase_selection_list);
		App.waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
		App.waitFor(() -> true);
		assertFalse(checked(list, 0));
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		App.waitFor(() -> true);
		assertTrue(checked(list, 1));
	}

	/**
	 * Row 0's view is passed as convertView for position 1; with the creator deleted from friends,
	 * the name must be empty and the remark must show the new value, so nothing of row 0 remains.
	 */
	@Test
	public void aRecycledRowShowsItsOwnCaseWhenTheCreatorIsNoLongerAFriend() {
		Activity cases = friendsCases(new JsonArray(), "case-1", "case-2");
		ListView list = cases.findViewById(R.id.illcase_selection_list);
		App.waitFor(() -> list.getChildCount() == 2);
		new UserFriendDao().deleteFriend("10000002");
		((IllCaseInfo) list.getAdapter().getItem(1)).setRemark("发热");
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals("", ((TextView) row.findViewById(R.id.illcase_selection_list_item_name)).getText().toString());
		assertEquals("症状：发热", ((TextView) row.findViewById(R.id.illcase_selection_list_item_remark)).getText().toString());
	}

	/**
	 * With null attachments, picking the case and pressing OK must return an ids extra that
	 * contains its guid.
	 */
	@Test
	public void aCaseWithoutPhotosIsPickedToSend() {
		Activity cases = friendsCases(null, "case-1");
		ListView list = cases.findViewById(R.id.illcase_selection_list);
		App.waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		cases.findViewById(R.id.illcase_selection_ok).performClick();
		assertTrue(shadowOf(cases).getResultIntent().getStringExtra("ids").contains("\"Guid\":\"case-1\""));
	}
}
