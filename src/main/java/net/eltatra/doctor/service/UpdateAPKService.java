/*
 * Downloads an APK from the URL given in the start intent and reports progress in a notification.
 * onStartCommand reads the "url" extra into a field and posts notification id 0. Tapping that
 * notification opens fileName + ".apk" in external storage with the package-archive MIME type. It
 * then starts a DownloadRunnable thread, which reads url, builder and manager from the service
 * fields. That thread updates the same notification, writes the file, and stops the service when
 * it finishes, whether it succeeds or fails.
 */
package net.eltatra.doctor.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.FileUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载更新apk的服务。
 */
public class UpdateAPKService extends Service {

	/**
	 * Base name of the saved file and the notification title; the notification's tap intent and
	 * the download thread both build the same path from it.
	 */
	private String fileName = "贴心医生";
	private String url = null;
	private NotificationManager manager;
	private NotificationCompat.Builder builder;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so nothing is downloaded or shown.
		if(intent==null){
			return Service.START_REDELIVER_INTENT;
		}
		url=intent.getStringExtra("url");
		
		manager=(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		builder=new NotificationCompat.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(fileName);
		
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(externalStorageDirectory, fileName+".apk");
		i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// FLAG_ONE_SHOT lets the install intent fire only once; it points at the file path even
		// before the file exists.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);
		builder.setContentIntent(pendingIntent);
		
		manager.notify(0, builder.build());
		Thread downloadThread = new Thread(new DownloadRunnable());
		downloadThread.start();
		// START_REDELIVER_INTENT asks the system to redeliver the same intent, and so the same
		// URL, if the service is killed before stopSelf.
		return Service.START_REDELIVER_INTENT;
	}
	class DownloadRunnable implements Runnable{
		@Override
		public void run() {
            // Reads the whole response body into memory before writing it to disk, so the heap
            // must hold the full APK.
            HttpClient httpclient2 = new DefaultHttpClient();
            InputStream in = null;
            ByteArrayOutputStream out = null;
            HttpGet httpget = null;
            boolean success = false;
            try {
                httpget = new HttpGet(url);
                HttpResponse response = httpclient2.execute(httpget);
                HttpEntity entity = response.getEntity();
                long length = entity.getContentLength();
                int count = 0;
                // Any status other than 200 skips the download; success stays false, so the
                // finally block shows the failure text.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] buffer = new byte[1024];
                    out = new ByteArrayOutputStream();
                    in = response.getEntity().getContent();
                    int readLength = 0,percentage=0,oldPercentage=0;
                    // A missing or zero Content-Length switches the notification to an
                    // indeterminate progress bar.
                    if (length <= 0) {
                        builder.setProgress(0, 0, true);
                        manager.notify(0, builder.build());
                    }
                	while((readLength=in.read(buffer)) != -1){
                		out.write(buffer, 0, readLength);
                		count+=readLength;
                		// Integer percent, truncated; e.g. length 2048 and count 1024 give 50, and
                		// count 2047 gives 99.
                		percentage = length > 0 ? (int) ((float)count/(float)length*100) : 0;
                		// Notifies only when the percent rises, so there are at most about 100
                		// progress updates however many 1 KB chunks arrive.
                		if(percentage>oldPercentage){
                			builder.setProgress(100, percentage, false);
                        	builder.setContentText("贴心医生                                                        "+percentage+"%");
                        	manager.notify(0, builder.build());
                        	oldPercentage=percentage;
                		}
                		if(percentage==100){
                			builder.setContentText("下载完成");
                			manager.notify(0, builder.build());
                		}
                	}
                	String path = new File(Environment.getExternalStorageDirectory(),fileName+".apk").getAbsolutePath();
                	success = FileUtils.saveToFile(path, out.toByteArray());
                	// With a known length, the completion text was already set inside the loop;
                	// only the unknown-length case needs it here.
                	if (success && length <= 0) {
                		builder.setProgress(0, 0, false);
                		builder.setContentText("下载完成");
                		manager.notify(0, builder.build());
                	}
                }
                if (out != null) {
                    out.close();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // Covers a non-200 status, any caught exception and a failed save; it overwrites
                // any "complete" text set earlier.
                if (!success) {
                    builder.setProgress(0, 0, false);
                    builder.setContentText("下载失败");
                    manager.notify(0, builder.build());
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                httpclient2.getConnectionManager().shutdown();
                // Runs on every path, so the service stops after each attempt.
                UpdateAPKService.this.stopSelf();
            }
		}
	}

}
