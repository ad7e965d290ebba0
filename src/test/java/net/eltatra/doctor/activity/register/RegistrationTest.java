/*
 * Drives the sign-in, registration and password-recovery screens by tapping views and typing text.
 * It then checks what reached the back end through app.backend.store, which holds accounts, their
 * properties, uploaded cases and sent SMS codes. Screens opened for a result are started by hand
 * with App.open, and their result is handed back to the opener with receiveResult, so each step
 * chains into the next. Asynchronous work such as code sending, fee loading and case upload is
 * awaited with App.waitFor on a toast, a text or the store's state. Helpers share the walk from
 * launcher to form, the code request, nested pickers and the search for a dialog's list.
 */
package net.eltatra.doctor.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.activity.settings.MeTab;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.database.DbOpenHelper;
import net.eltatra.doctor.database.UserDbHelper;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.util2.HttpUtil;

/** Registration and password recovery through the screens, from the sign-in screen, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Supplies the back end and signIn used below; app.backend.store is what the assertions read.
	 */
	@Rule
	public App app = new App();

	/**
	 * The sign-in screen asks for the storage permissions unless they are granted; the per-user database helpers
	 * keep an earlier test's context and open file unless they are started afresh.
	 */
	@Before
	public void grantStorageAndStartTheDatabasesAfresh() {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Each helper is reset before getInstance is called with this test's application, so
		// neither keeps the earlier context and open file.
		UserDbHelper.reset();
		UserDbHelper.getInstance(c);
		DbOpenHelper.reset();
		DbOpenHelper.getInstance(c);
	}

	@Test
	public void aDoctorRegistersPicksHospitalAndOfficeSetsAFeeAndLandsHome() {
		String phone = "13911110001";
		Activity info = register(form(true), phone);
		type(info, R.id.user_registername, "张医生");
		birthday(info);
		info.findViewById(R.id.user_hospital).performClick();
		// Three rows over nested pickers: row 1 on the first picker, then row 0 on each of the
		// next two, which gives a city and a hospital joined by a tab.
		pick(info, 1, 0, 0);
		assertEquals("广州市\t中山大学附属第一医院", text(info, R.id.user_hospital));
		info.findViewById(R.id.user_office).performClick();
		pick(info, 0, 0);
		info.findViewById(R.id.user_title).performClick();
		// The title dialog has no id to reach its list, so the list is found in the dialog's view
		// tree and its first item is chosen.
		list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
		info.findViewById(R.id.btn_register_ok).performClick();

		Activity fees = App.next(info);
		// The fee screen loads its price asynchronously; 100 is the value it must show before the
		// edit.
		App.waitFor(() -> "￥100".equals(text(fees, R.id.private_price_text)));
		fees.findViewById(R.id.prvivate_doctor_btn).performClick();
		IntentForResult edit = started(fees);
		Activity input = App.open(edit.intent);
		type(input, R.id.edit_price, "150");
		input.findViewById(R.id.btn_add_sure).performClick();
		App.waitFor(input::isFinishing);
		// The price editor's result is delivered to the fee screen by hand, after which the shown
		// price changes to 150.
		shadowOf(fees).receiveResult(edit.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals("￥150", text(fees, R.id.private_price_text));
		String dp = app.backend.store.byPhone(phone).dpnumber;
		// The key is spelled "prvivate_fee", exactly as the back end stores it.
		assertEquals("150", app.backend.store.props(dp).get("prvivate_fee"));
		assertEquals("中山大学附属第一医院", app.backend.store.props(dp).get("hospital"));
		assertEquals("心内科", app.backend.store.props(dp).get("department"));
		fees.findViewById(R.id.fee_setting_goto_btn).performClick();
		assertEquals(HomeActivity.class, App.next(fees).getClass());
	}

	@Test
	public void aPatientRegistersWithPlaceCategoryAndHistoryAndLandsHome() {
		String phone = "13911110002";
		assertEquals(HomeActivity.class, App.next(patient(phone)).getClass());
		String dp = app.backend.store.byPhone(phone).dpnumber;
		assertEquals("咳嗽三天", app.backend.store.props(dp).get("caseHistory"));
		assertEquals("赵女士", app.backend.store.account(dp).realname);
		// The case upload finishes after the home screen appears, so the test waits for the store
		// to hold a case before reading its category.
		App.waitFor(() -> !app.backend.store.illcases.isEmpty());
		assertEquals("感冒", app.backend.store.illcases.values().iterator().next().get("category").getAsString());
	}

	@Test
	public void aPatientRegisteringAfterASignOutHasHisCaseStoredUnderHisAccount() {
		// Signs in first and then signs out through the about screen, so the registration below
		// starts after a sign-out.
		Activity about = MeTab.open(MeTab.home(app, "13800000001"), R.id.fra_about_app);
		about.findViewById(R.id.quit_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Consumes the screen that the sign-out opens.
		App.next(about);

		patient("13911110004");
		String dp = app.backend.store.byPhone("13911110004").dpnumber;
		App.waitFor(() -> !app.backend.store.illcases.isEmpty());
		JsonObject stored = app.backend.store.illcases.values().iterator().next();
		// The stored case must carry the new account's dpnumber as creator, not the account that
		// was signed out.
		assertEquals(dp, stored.get("createby").getAsString());
		assertEquals("咳嗽三天", stored.get("remark").getAsString());
	}

	/** Registers a patient through the guide, category and history screens; returns the history screen once sent. */
	private Activity patient(String phone) {
		Activity guide = register(form(false), phone);
		type(guide, R.id.user_registername, "赵女士");
		birthday(guide);
		guide.findViewById(R.id.user_address).performClick();
		// Row 0, then row 1 on the nested picker; the address joins its two parts with a space,
		// whereas the hospital uses a tab.
		pick(guide, 0, 1);
		assertEquals("北京市 海淀区", text(guide, R.id.user_address));
		guide.findViewById(R.id.btn_register_ok).performClick();

		Activity category = App.next(guide);
		category.findViewById(R.id.illcase_category_list_btn).performClick();
		IntentForResult chosen = started(category);
		Activity categories = App.open(chosen.intent);
		ListView rows = categories.findViewById(R.id.illcase_category_list);
		// The category list is tapped through the first row's own view rather than through
		// performItemClick.
		rows.getAdapter().getView(0, null, rows).performClick();
		shadowOf(category).receiveResult(chosen.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		Activity history = App.next(category);
		assertEquals("感冒", text(history, R.id.category_name));
		type(history, R.id.user_history, "咳嗽三天");
		history.findViewById(R.id.btn_register_ok).performClick();
		return history;
	}

	@Test
	public void aWrongCodeIsRefusedAndAUsedPhoneIsToldTheAccountExists() {
		String phone = "13911110003";
		Activity form = form(true);
		String code = code(form, phone);
		// A code that differs from the one sent: "111111" if the real code is "000000", otherwise
		// "000000".
		type(form, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
		form.findViewById(R.id.start_register).performClick();
		App.waitFor(() -> "您输入验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// Refused codes must leave the form in place, with no screen started.
		assertNull(shadowOf(form).getNextStartedActivity());

		Activity used = form(false);
		// 13800000001 already has an account (other tests sign in with it), so registering it is
		// refused even with the correct code.
		type(used, R.id.verify_code, code(used, "13800000001"));
		used.findViewById(R.id.start_register).performClick();
		App.waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(used).getNextStartedActivity());
	}

	@Test
	public void theUserAgreementOpensFromTheForm() {
		Activity form = form(false);
		form.findViewById(R.id.user_protocols).performClick();
		Activity page = App.next(form);
		assertEquals("康宁用户协议", text(page, R.id.webpage_title));
		String url = shadowOf((WebView) page.findViewById(R.id.webpage_webview)).getLastLoadedUrl();
		// The expected address goes through ServerSetting.apply before the comparison, and
		// fetching it checks that the agreement text is served there.
		assertEquals(ServerSetting.apply("http://www.clinic-app.example/service.htm"), url);
		assertTrue(HttpUtil.doGet(url).contains("<h1>用户协议</h1><p>本应用为医生与患者提供"));
	}

	@Test
	public void aPasswordIsReplacedThroughTheRecoveryScreensAndTheNewOneSignsIn() {
		String phone = "13800000002";
		Activity login = launcher();
		login.findViewById(R.id.btn_password).performClick();
		Activity number = App.next(login);
		type(number, R.id.find_password_number, phone);
		number.findViewById(R.id.btn_get_vcode).performClick();
		Activity code = App.next(number);
		// Delivers the last SMS sent to this phone as an incoming message broadcast, so the code
		// screen fills in the code by itself.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {pdu(app.backend.store.sms.last(phone))}).putExtra("format", "3gpp"));
		// Passes once the code field shows exactly the code the store sent.
		App.waitFor(() -> text(code, R.id.find_password_vcode).equals(app.backend.store.sms.lastCode(phone)));
		code.findViewById(R.id.btn_verify_vcode).performClick();
		Activity replace = App.next(code);
		type(replace, R.id.input_password_number, "newpass1");
		type(replace, R.id.repeat_password_number, "newpass1");
		replace.findViewById(R.id.btn_replace_password).performClick();
		App.waitFor(replace::isFinishing);
		// The replace screen finishes with result code 9011, and the new password then signs in to
		// the home screen.
		assertEquals(9011, shadowOf(replace).getResultCode());
		assertEquals(HomeActivity.class, app.signIn(phone, "newpass1").getClass());
	}

	/** The message as the phone network delivers it (GSM SMS-DELIVER, UCS-2 text). */
	private static byte[] pdu(String text) {
		// The text is sent as UTF-16BE, two bytes per character for common characters.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The last header byte is the body length; one byte holds at most 255, so the text must
		// stay within 127 such characters.
		pdu.writeBytes(new byte[] {0, 0x04, 4, (byte) 0x81, 0x01, 0x68, 0, 0x08, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length});
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	private static Activity launcher() {
		Context c = RuntimeEnvironment.getApplication();
		// Opens the activity the package declares as its launcher, which is the sign-in screen
		// where these walks start.
		return App.open(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
	}

	/** From the sign-in screen to the registration form of a doctor or a patient. */
	private static Activity form(boolean doctor) {
		Activity login = launcher();
		login.findViewById(R.id.btn_register).performClick();
		Activity choice = App.next(login);
		// The doctor or patient choice only takes effect once bt_next is tapped.
		choice.findViewById(doctor ? R.id.bt_doctor : R.id.bt_patient).performClick();
		choice.findViewById(R.id.bt_next).performClick();
		return App.next(choice);
	}

	/** Types the phone and a password into the form and asks for a code; returns the code the SMS gateway sent. */
	private String code(Activity form, String phone) {
		type(form, R.id.user_name, phone);
		// The phone must be typed before the tap, because the code is requested for whatever the
		// field holds.
		form.findViewById(R.id.regist_get_verify_code_btn).performClick();
		// Waits for the sent toast; only then does the store hold the code that is read below.
		App.waitFor(() -> "验证码已发送到您手机".equals(ShadowToast.getTextOfLatestToast()));
		type(form, R.id.user_password, "secret1");
		return app.backend.store.sms.lastCode(phone);
	}

	/** Registers the phone with the code it is sent; returns the next screen. */
	private Activity register(Activity form, String phone) {
		type(form, R.id.verify_code, code(form, phone));
		form.findViewById(R.id.start_register).performClick();
		return App.next(form);
	}

	private static void birthday(Activity a) {
		// Confirms the date picker without changing it, so the birthday is whatever date the
		// dialog opens with.
		a.findViewById(R.id.user_birthday).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the picker the screen started, taps the given row on it and on each picker it opens, and hands the results back. */
	private static void pick(Activity from, int... rows) {
		// Works one picker level per call: for (1, 0, 0), the first picker taps row 1; if it stays
		// open, the next picker taps row 0, and so on.
		IntentForResult started = started(from);
		Activity picker = App.open(started.intent);
		list(picker.getWindow().getDecorView()).performItemClick(null, rows[0], 0);
		// A picker that finishes on the tap was the last level. One that stays open has opened
		// another picker, which takes the remaining rows; if no rows remain, rows[0] throws.
		if (!picker.isFinishing()) {
			pick(picker, java.util.Arrays.copyOfRange(rows, 1, rows.length));
		}
		// Results go back innermost first, each to the screen that started its picker.
		shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The screen the activity started for a result (taken off both lists of started screens). */
	private static IntentForResult started(Activity a) {
		// A result start is recorded in both lists; clearing the plain one keeps a later
		// getNextStartedActivity from returning it again.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static ListView list(View v) {
		// Depth-first search: returns the first ListView in child order, or null if the tree holds
		// none.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		// Both helpers cast to TextView and throw if the id is missing from the screen or belongs
		// to another kind of view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
