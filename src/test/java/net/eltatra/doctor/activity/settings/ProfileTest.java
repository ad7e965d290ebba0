/*
 * Drives the "me" tab's profile, verification and background screens end to end against the
 * backend that the App rule provides. Each test signs in through MeTab.home with a seeded phone
 * number and opens a screen by the id of the view that leads to it. It then acts through that
 * screen's views and checks both what the reopened screen shows and what app.backend.store
 * recorded under the account number. The loaded helper holds each profile edit back until the
 * screen has filled in its name field from the server. The pickFromAlbum helper feeds a PNG
 * written by picture back as an album result.
 */
package net.eltatra.doctor.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * JUnit builds a new instance of this class, and so a new App, for each test method.
	 */
	@Rule
	public App app = new App();

	@Test
	public void aDoctorEditsNameSkillsAndSignAndSeesThemAfterReopening() {
		// Phone 13800000001 signs in as account 10000001, the key the store lookups below use.
		Activity home = MeTab.home(app, "13800000001");
		Activity mine = loaded(MeTab.open(home, R.id.user_head));
		MeTab.edit(mine, R.id.layout_user_name, "王大夫");
		MeTab.edit(mine, R.id.layout_user_goodAt, "高血压、冠心病");
		MeTab.edit(mine, R.id.layout_user_sign, "有问必答");
		// Saving finishes the screen, so the toast and store checks wait for isFinishing before
		// they read anything.
		mine.findViewById(R.id.edit_information).performClick();
		App.waitFor(mine::isFinishing);
		assertEquals("保存成功...", ShadowToast.getTextOfLatestToast());
		// The store keeps the edited fields under the keys goodat and sign; the name is checked on
		// the reopened screen instead.
		Map<String, String> saved = app.backend.store.props("10000001");
		assertEquals("高血压、冠心病", saved.get("goodat"));
		assertEquals("有问必答", saved.get("sign"));

		// This reopens through a different row from the first edit, and it also checks the phone,
		// which was never edited, so every field must come back from the profile load.
		Activity again = loaded(MeTab.open(home, R.id.frg_mine_message));
		assertEquals("王大夫", text(again, R.id.user_name1));
		assertEquals("高血压、冠心病", text(again, R.id.user_goodAt1));
		assertEquals("有问必答", text(again, R.id.user_sign));
		assertEquals("13800000001", text(again, R.id.user_phone1));
	}

	@Test
	public void theBackKeyAfterAnEditAsksWhetherToSaveAndKeepsTheScreenOpen() {
		Activity mine = loaded(MeTab.open(MeTab.home(app, "13800000001"), R.id.user_head));
		MeTab.edit(mine, R.id.layout_user_sign, "有问必答");
		// A full press needs both the down event and the up event.
		mine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With an unsaved edit, the back key shows a save prompt ("save changes?") and leaves the
		// screen open.
		assertFalse(mine.isFinishing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("是否保存更改？", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void aPatientEditsNameAndHistoryAndSeesThemAfterReopening() {
		Activity home = MeTab.home(app, "13800000002");
		Activity mine = loaded(MeTab.open(home, R.id.user_head));
		MeTab.edit(mine, R.id.layout_user_name, "李明");
		MeTab.edit(mine, R.id.layout_user_medical_hostory, "青霉素过敏");
		mine.findViewById(R.id.edit_information).performClick();
		App.waitFor(mine::isFinishing);
		// For a patient the history is stored under caseHistory.
		assertEquals("青霉素过敏", app.backend.store.props("10000002").get("caseHistory"));

		Activity again = loaded(MeTab.open(home, R.id.user_head));
		assertEquals("李明", text(again, R.id.user_name1));
		assertEquals("青霉素过敏", text(again, R.id.user_medical_hostory));
	}

	@Test
	public void verificationPicturesReachTheServerAndPutTheAccountUnderReview() throws Exception {
		// Status 0 is set before sign-in so the badge leads to the form; after submission the test
		// expects it to be 1.
		app.backend.store.account("10000001").status = 0;
		Activity home = MeTab.home(app, "13800000001");
		// The badge does nothing until the tab has read the account's own profile: tap until it opens the form.
		App.waitFor(() -> {
			home.findViewById(R.id.user_recognise).performClick();
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		Activity form = App.next(home);
		// Submit starts disabled; both picture picks come before the click.
		assertFalse(form.findViewById(R.id.btn_add).isEnabled());
		pickFromAlbum(form, R.id.recognise_upload_titlecard_btn, picture("title.png"));
		pickFromAlbum(form, R.id.recognise_upload_workcard_btn, picture("work.png"));
		form.findViewById(R.id.btn_add).performClick();
		App.waitFor(form::isFinishing);

		// The screen returns the new status text to its caller as the "status" extra.
		assertEquals("正在审核", shadowOf(form).getResultIntent().getStringExtra("status"));
		// One stored record for each of the two uploaded pictures.
		assertEquals(2, app.backend.store.auths.get("10000001").size());
		assertEquals(1, app.backend.store.account("10000001").status);
	}

	@Test
	public void aPictureFromTheAlbumBecomesTheBackground() throws Exception {
		Activity home = MeTab.home(app, "13800000002");
		String sea = picture("sea.png");
		pickFromAlbum(home, R.id.background_me, sea);
		// The background preference holds the absolute path that picture returned, unchanged.
		assertEquals(sea, PrefsHelper.getInstance().getBackGroud());
	}

	/** The profile screen once its profile has loaded. */
	private static Activity loaded(Activity mine) {
		// A non-empty user_name1 marks the profile load as done.
		App.waitFor(() -> text(mine, R.id.user_name1).length() > 0);
		return mine;
	}

	/** Taps the view, chooses 相册 in the menu, and gives back the picture as the album would. */
	private static void pickFromAlbum(Activity from, int view, String path) {
		from.findViewById(view).performClick();
		MeTab.menu(0);
		Bundle picked = new Bundle();
		// The chosen picture goes back as a one-item string list under "dataList".
		picked.putStringArrayList("dataList", new ArrayList<>(List.of(path)));
		// getNextStartedActivity takes the intent that the menu choice started, and it is handed
		// back as the request that this RESULT_OK answers.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtras(picked));
	}

	/**
	 * Writes a 300x200 ARGB PNG into the app's cache directory, replacing any file of that name,
	 * and returns its absolute path.
	 */
	static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private static String text(Activity a, int id) {
		// Fails with ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
