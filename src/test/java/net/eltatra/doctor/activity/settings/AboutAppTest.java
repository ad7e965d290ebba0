/*
 * Signs in, opens the about screen and checks what its rows reach on the back end: the update
 * check, the APK download with its install notification, feedback with a screenshot and the
 * timeline page. Each test taps a row, waits with App.waitFor for the asynchronous reply (a
 * dialog, a toast, a stopped service or a finished screen) and then compares with what
 * app.backend.store holds or serves. Services and screens opened for a result are driven by hand,
 * so the captured intent or result is fed back in the order the app expects.
 */
package net.eltatra.doctor.activity.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.service.UpdateAPKService;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.util2.HttpUtil;

@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

	@Rule
	public App app = new App();

	/**
	 * Signs in as an existing account and opens the about row of tab 4.
	 */
	private Activity about() {
		return MeTab.open(MeTab.home(app, "13800000001"), R.id.fra_about_app);
	}

	@Test
	public void theUpdateCheckReportsTheServersVersion() {
		Activity about = about();
		// Clears earlier dialogs so the wait below sees only the dialog this click produces.
		ShadowAlertDialog.reset();
		about.findViewById(R.id.about_appversion).performClick();
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView features = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Item 1 of the dialog's list is a feature line taken from the server's version record.
		assertEquals("意见反馈可以附上截图", features.getAdapter().getItem(1));

		// With the server's version set to "1", the same tap shows the up-to-date toast instead of
		// the dialog.
		app.backend.store.appVersion.put("version", "1");
		about.findViewById(R.id.about_appversion).performClick();
		App.waitFor(() -> "您现在的版本已经是最新的了！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theUpdateIsDownloadedAndItsNotificationStartsTheInstall() throws Exception {
		// Mounted external storage, because the APK is written to the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity about = about();
		ShadowAlertDialog.reset();
		about.findViewById(R.id.about_appversion).performClick();
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The started service is not run by itself; it is built from the captured intent and given
		// one start command (flags 0, start id 1).
		UpdateAPKService service = Robolectric.buildService(UpdateAPKService.class, download).create().startCommand(0, 1).get();
		// The service stopping itself marks the end of the download.
		App.waitFor(() -> shadowOf(service).isStoppedBySelf());

		File apk = new File(Environment.getExternalStorageDirectory(), "贴心医生.apk");
		// The saved file must match, byte for byte, what the download URL serves.
		assertArrayEquals(HttpUtil.getByteFromHttps(download.getStringExtra("url")), Files.readAllBytes(apk.toPath()));
		NotificationManager notices = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the content intent of the notification posted under id 0 must start the install
		// screen for the saved file.
		shadowOf(notices).getNotification(0).contentIntent.send();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void feedbackWithAScreenshotIsHeldByTheServer() throws Exception {
		Activity about = about();
		Activity feedback = MeTab.open(about, R.id.about_feedback);
		((EditText) feedback.findViewById(R.id.fredback_input)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.image_Layout).performClick();
		// Picks item 1 of the dialog that the image row opens; the first started screen is then
		// answered with a file URI.
		MeTab.choose(1);
		shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(ProfileTest.picture("shot.png")))));
		Bitmap screenshot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The next started screen is answered with a 300x300 bitmap in the "data" extra, which
		// becomes the uploaded screenshot.
		shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", screenshot));
		feedback.findViewById(R.id.btn_add_review).performClick();
		App.waitFor(feedback::isFinishing);

		Map<String, String> sent = app.backend.store.feedback.get(0);
		assertEquals("希望增加夜间模式", sent.get("content"));
		// The image URL minus the back end's base URL is the key under which the store keeps the
		// uploaded bytes, and fetching the full URL must return the same bytes.
		byte[] image = app.backend.store.files.get(sent.get("image").substring(app.backend.url().length()));
		assertArrayEquals(image, HttpUtil.getByteFromHttps(sent.get("image")));
	}

	@Test
	public void theTimelinePageComesFromTheServer() {
		Activity about = about();
		Activity page = MeTab.open(about, R.id.about_app);
		String url = shadowOf((WebView) page.findViewById(R.id.webpage_webview)).getLastLoadedUrl();
		assertEquals(app.backend.url() + "/DoctorAPI/app/timeline.jsp", url);
		assertTrue(HttpUtil.doGet(url).contains("<li>意见反馈可以附上截图</li>"));
		about.findViewById(R.id.about_app_we).performClick();
		// The about_app_we row opens AboutAppWeActivity, checked by the class name of the started
		// intent.
		assertEquals(AboutAppWeActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
