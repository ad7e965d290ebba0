/*
 * Exercises the cloud drive screens and the two file downloaders, against the App rule's backend
 * and against small local HTTP servers. The drive tests upload, search, download, review, back up
 * phone contacts, rename and delete through the screens, then check the backend.Storage records.
 * Other tests point ServerSetting at an address expected to fail, to check offline behaviour. The
 * download tests run each case twice through download(), once with FileDownloader and once with
 * the older FileDownLoad, against slow, truncated or length-less bodies from serve().
 */
package net.eltatra.doctor.activity.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Storage;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.settings.MeTab;
import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.testing.PhoneContacts;
import net.eltatra.doctor.util2.BlockDownloader;
import net.eltatra.doctor.util2.FileDownloader;
import net.eltatra.doctor.utils.FileDownLoad;

@RunWith(RobolectricTestRunner.class)
public class CloudDriveTest {

	@Rule
	public App app = new App();

	@Test
	public void anUploadedFileIsListedFoundDownloadedWithItsBytesAndRated() throws Exception {
		Activity home = MeTab.home(app, "13800000001");
		// Six CJK characters of three UTF-8 bytes each, plus the newline, make 19 bytes, which the
		// details screen shows as 19 B.
		byte[] bytes = "随访记录模板\n".getBytes(StandardCharsets.UTF_8);
		File file = File.createTempFile("follow-up", ".txt");
		Files.write(file.toPath(), bytes);
		Activity reopened = uploaded(home, file);

		reopened.findViewById(R.id.search_resource).performClick();
		Activity search = MeTab.open(reopened, R.id.cloud_search);
		((EditText) search.findViewById(R.id.cloud_input)).setText("follow-up");
		// The search term is the temp file's prefix, so the uploaded file's name matches it.
		search.findViewById(R.id.btn_search).performClick();
		ListView found = search.findViewById(R.id.listView);
		App.waitFor(() -> found.getAdapter() != null);
		Adapter results = found.getAdapter();
		assertEquals(file.getName(), ((CloudResource) results.getItem(0)).getResourceTitle());
		results.getView(0, null, found).findViewById(R.id.resource_item_layout).performClick();
		Activity page = App.next(search);
		assertEquals("大小: 19 B", ((TextView) page.findViewById(R.id.cloud_file_size)).getText().toString());
		page.findViewById(R.id.btn_page_download).performClick();
		// The download lands in RESOURCE_PATH under the file's name; waiting on its length avoids
		// reading a partial file.
		File local = new File(AppConfig.RESOURCE_PATH, file.getName());
		App.waitFor(() -> local.length() == bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

		Activity reviews = MeTab.open(page, R.id.btn_page_chart);
		((RatingBar) reviews.findViewById(R.id.room_ratingbar)).setRating(4);
		((EditText) reviews.findViewById(R.id.cloud_input)).setText("很实用");
		reviews.findViewById(R.id.btn_add_review).performClick();
		App.waitFor(reviews::isFinishing);
		Storage.Review review = app.backend.store.reviews.get(0);
		assertEquals("很实用", review.reviewContent);
		// The rating of 4 is stored exactly; the delta of 0 compares the float degree strictly.
		assertEquals(4, review.reviewDegree, 0);
		// The single download above is counted once on the resource.
		assertEquals(1, app.backend.store.resources.get(0).resourceDownloadTime);
	}

	@Test
	public void twoPhoneContactsAreBackedUpIntoAFolderThatListsThemAndTheFilesMenuDeletesIt() {
		// Two device contacts are given; the backup below keeps only each one's name and number.
		PhoneContacts.give(new String[] {"张三", "zhang san", "1", "13900000001"}, new String[] {"李四", "li si", "2", "13900000002"});
		Activity home = MeTab.home(app, "13800000001");
		Activity main = MeTab.open(home, R.id.frg_mine_cloud);
		// A fresh drive lists three folder rows.
		App.waitFor(() -> listed(main) == 3);
		FileListActivity folder = (FileListActivity) openFolder(main, "文档");
		folder.findViewById(R.id.cloud_upload).performClick();
		// The first upload menu entry opens the upload type grid, whose cell 3 leads to the phone
		// book.
		folder.onItemClick(0);
		Activity types = App.next(folder);
		((GridView) types.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Activity phoneBook = App.next(types);
		phoneBook.findViewById(R.id.cloud_layout_save).performClick();
		App.waitFor(() -> "通讯录备份成功".equals(ShadowToast.getTextOfLatestToast()));
		Storage.Resource backup = app.backend.store.resources.get(0);
		// The backup is stored under the storage file path plus its guid, with one name,number
		// line per contact, each ending in CRLF.
		assertEquals("张三,13900000001\r\n李四,13900000002\r\n",
				new String(app.backend.store.files.get("/DoctorAPI/api/storage/file/" + backup.resourceGuid), StandardCharsets.UTF_8));

		Activity again = openFolder(main, "文档");
		App.waitFor(() -> listed(again) == 1);
		ListView rows = again.findViewById(R.id.listView);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(backup.resourceTitle, ((TextView) row.findViewById(R.id.resource_title_tv)).getText().toString());

		// Each row's arrow icon opens a popup menu, and its delete entry removes the file from
		// both the list and the backend.
		row.findViewById(R.id.array_image_icon).performClick();
		shadowOf(again.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pop_delete).performClick();
		App.waitFor(() -> "文件已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, listed(again));
		assertEquals(0, app.backend.store.resources.size());
	}

	@Test
	public void renamingAnUploadedFileWithoutEditingKeepsItsTitle() throws Exception {
		Activity home = MeTab.home(app, "13800000001");
		File file = File.createTempFile("report", ".pdf");
		Activity reopened = uploaded(home, file);

		ListView rows = reopened.findViewById(R.id.listView);
		// Row 3 is the uploaded file, after the three folder rows.
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.array_image_icon).performClick();
		shadowOf(reopened.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pop_rename).performClick();
		// The rename dialog is confirmed with its text untouched, which must leave the title as
		// the file's name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(file.getName(), app.backend.store.resources.get(0).resourceTitle);
	}

	@Test
	public void withTheServerOutOfReachTheDriveShowsTheLocalCopyInsteadOfAskingAgainAndAgain() {
		Activity home = MeTab.home(app, "13800000001");
		// Later requests go to an address the test expects to fail, so the drive must fall back to
		// its local list after one timeout toast.
		ServerSetting.set("http://127.0.0.1:9");
		Activity main = MeTab.open(home, R.id.frg_mine_cloud);
		App.waitFor(() -> "网络超时".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(((ListView) main.findViewById(R.id.listView)).getAdapter());

		((CloudMainActivity) main).onItemClick(1);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.editText)).setText("化验单");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> !name.isShowing());
	}

	@Test
	public void moreUnderAShortPageOfFoundResourcesAddsNoRowTwice() {
		// Three public resources from another account, fewer than a full page of search results.
		for (int i = 0; i < 3; i++) {
			Storage.Resource shared = new Storage.Resource();
			shared.resourceGuid = "guide-" + i;
			shared.resourceTitle = "指南" + i + ".pdf";
			shared.resourceAuthor = "10000002";
			shared.isPublic = 1;
			app.backend.store.resources.add(shared);
		}
		Activity main = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_cloud);
		main.findViewById(R.id.search_resource).performClick();
		ListView rows = main.findViewById(R.id.listView);
		// The counts exclude the footer that holds the more button.
		App.waitFor(() -> rows.getAdapter() != null && rows.getCount() - rows.getFooterViewsCount() == 3);
		TextView more = main.findViewById(R.id.more_id);
		more.performClick();
		// When more returns, its button is shown again, and the row count must still be three.
		App.waitFor(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(3, rows.getCount() - rows.getFooterViewsCount());
	}

	@Test
	public void moreUnderFoundResourcesCanBeTappedAgainAfterAPageFailsToLoad() {
		Storage.Resource shared = new Storage.Resource();
		shared.resourceGuid = "guide";
		shared.resourceTitle = "指南.pdf";
		shared.resourceAuthor = "10000002";
		shared.isPublic = 1;
		app.backend.store.resources.add(shared);
		Activity main = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_cloud);
		main.findViewById(R.id.search_resource).performClick();
		App.waitFor(() -> main.findViewById(R.id.more_id) != null);
		// The next page request fails, so the toast appears, and more must be tappable again with
		// the loading view hidden.
		ServerSetting.set("http://127.0.0.1:9");
		((TextView) main.findViewById(R.id.more_id)).performClick();
		App.waitFor(() -> "网络超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_id).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.load_id).getVisibility());
	}

	@Test
	public void cancellingADownloadStopsItsTransfer() throws Exception {
		HttpServer server = serve(ex -> {
			// The server announces 1 << 23 bytes, that is 1024 chunks of 8192, with 20 ms between
			// chunks, so the full body takes about 20 seconds and is still running when cancelled.
			ex.sendResponseHeaders(200, 1 << 23);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < 1024; i++) {
					out.write(new byte[8192]);
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		try {
			File local = new File(AppConfig.RESOURCE_PATH, "slow.bin");
			// false runs FileDownloader and true runs the older FileDownLoad, each against the
			// same server.
			for (boolean older : new boolean[] {false, true}) {
				AlertDialog dialog = download(older, server, local);
				// Cancelling waits until some bytes have landed, so the transfer is already under
				// way.
				App.waitFor(() -> local.length() > 0);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				// No BlockDownloader thread may remain alive after the negative button.
				App.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BlockDownloader));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aDownloadThatBreaksOffClosesItsDialogAndSaysSo() throws Exception {
		HttpServer server = serve(ex -> {
			// The server promises 100 bytes but sends 10 and closes, so the download breaks off.
			ex.sendResponseHeaders(200, 100);
			ex.getResponseBody().write(new byte[10]);
			ex.getResponseBody().flush();
			ex.close();
		});
		try {
			for (boolean older : new boolean[] {false, true}) {
				AlertDialog dialog = download(older, server, new File(AppConfig.RESOURCE_PATH, "broken.bin"));
				App.waitFor(() -> !dialog.isShowing());
				assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFileServedWithoutItsLengthIsSavedAndOpened() throws Exception {
		byte[] bytes = "随访记录模板\n".getBytes(StandardCharsets.UTF_8);
		HttpServer server = serve(ex -> {
			// A length of 0 makes the JDK server send the body chunked, with no Content-Length.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		try {
			File local = new File(AppConfig.RESOURCE_PATH, "chunked.txt");
			for (boolean older : new boolean[] {false, true}) {
				AlertDialog dialog = download(older, server, local);
				App.waitFor(() -> !dialog.isShowing());
				assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
				// A finished download is opened with an ACTION_VIEW intent.
				assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
			}
		} finally {
			server.stop(0);
		}
	}

	/** A server on a free loopback port that answers every request with the handler. */
	private static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 takes a free port on loopback, and the cached pool lets a slow handler run
		// without holding up other requests.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** Starts the current downloader, or the older one, on the server's file into local; returns its dialog. */
	private static AlertDialog download(boolean older, HttpServer server, File local) {
		// A bare activity serves as the downloader's context and dialog host.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
		// Deleting first makes the length checks start from an empty file.
		local.delete();
		if (older) {
			new FileDownLoad(screen, url, AppConfig.RESOURCE_PATH, local.getPath()).DownLoadFile();
		} else {
			new FileDownloader(screen, url, AppConfig.RESOURCE_PATH, local.getPath()).DownLoadFile();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Uploads the file as a document from the drive's upload button; returns the drive reopened, listing it. */
	private static Activity uploaded(Activity home, File file) {
		CloudMainActivity main = (CloudMainActivity) MeTab.open(home, R.id.frg_mine_cloud);
		// Waits for the three folder rows so the upload starts from a loaded drive.
		App.waitFor(() -> listed(main) == 3);
		main.findViewById(R.id.cloud_upload).performClick();
		main.onItemClick(0);
		Activity types = App.next(main);
		((GridView) types.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		shadowOf(types).receiveResult(shadowOf(types).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		App.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity reopened = MeTab.open(home, R.id.frg_mine_cloud);
		// Reopened, the drive lists the three folders plus the uploaded file.
		App.waitFor(() -> listed(reopened) == 4);
		return reopened;
	}

	/** Taps the drive's folder row of that name and returns the folder's screen. */
	private static Activity openFolder(Activity cloud, String name) {
		ListView rows = cloud.findViewById(R.id.listView);
		// Every row whose title matches is tapped, and App.next then returns the screen that
		// opened.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (name.equals(((TextView) row.findViewById(R.id.catalogue_title_tv)).getText().toString())) {
				row.findViewById(R.id.catalogue_item_layout).performClick();
			}
		}
		return App.next(cloud);
	}

	private static int listed(Activity cloud) {
		Adapter items = ((ListView) cloud.findViewById(R.id.listView)).getAdapter();
		// Zero until the list has an adapter.
		return items == null ? 0 : items.getCount();
	}
}
