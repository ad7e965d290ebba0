/*
 * Downloads a URL into a file and shows its progress in a dialog that can't be dismissed by
 * tapping outside or pressing Back. DownLoadFile creates the save folder, starts a downloadTask
 * thread and then builds the dialog. The task asks the server for the content length and splits it
 * into byte ranges handled by FileDownloadThread workers. Every 100 ms it sums their counts into
 * the shared fileSize and downloadedSize fields, which myHandler reads to update the dialog text,
 * open the file at 100% or report failure. The dialog's cancel button interrupts the task.
 */
package net.eltatra.doctor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import net.eltatra.doctor.R;
import net.eltatra.doctor.config.ParamsConf;

public class FileDownLoad{
	
	private final int SHOW_PROGRESS = 0;
	private final int DOWNLOAD_FAILED = 1;
	private Context mContext;
	private AlertDialog dialog;
	private int fileSize = 0;
	private int downloadedSize = 0;
	
	private String str_url;
	private String saveFilePath;
	private String saveFileName;
	private FileDownloadThread fdt;
	private downloadTask task;
	
	private TextView mTextView_download = null;
	private TextView mTextView_fileSize = null;
	
	public FileDownLoad(Context mContext,String str_url,String saveFilePath,String saveFileName){
		this.mContext = mContext;
		this.str_url = str_url;
		this.saveFilePath = saveFilePath;
		this.saveFileName = saveFileName;
	}
	
	/**
	 * Built on the looper of the thread that creates this object, so the dialog and views are
	 * touched only on that thread.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				int downLoadPrecent = 0;
				// Example: 512 of 2048 bytes gives 0.25 * 100, shown as 25%.
				downLoadPrecent = Double.valueOf((downloadedSize * 1.0 / fileSize) * 100).intValue();
				mTextView_download.setText("下载完成"+downLoadPrecent + "%");
				// file size in MB, cut to at most four characters
				String sizeText = String.valueOf(fileSize/Math.pow(2, 20));
				// Example: 5000000 bytes is 4.768... MB and shows as 4.76M, while 3145728 bytes is
				// 3.0 and shows as 3.0M.
				String Size = sizeText.substring(0, Math.min(4, sizeText.length()));
				mTextView_fileSize.setText(Size+"M");
				// The isShowing check lets the file be opened only once, even if another 100%
				// message arrives after the dialog is gone.
				if (downLoadPrecent == 100 && dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mTextView_download.setText("下载完成");
					Toast.makeText(mContext, "文件保存到"+saveFilePath+"下", Toast.LENGTH_LONG).show();
					Intent intent = ParamsConf.openFile(saveFileName);
					mContext.startActivity(intent);
				}
				break;

			case DOWNLOAD_FAILED:
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}

	};

	public void DownLoadFile(){

		File dir = new File(saveFilePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// With one worker the single range runs from byte 0 to fileSize - 1.
		int downloadTN = 1;
		task = new downloadTask(str_url,downloadTN,saveFileName);
		// The task starts before the views below exist. This works only while this method and the
		// handler share a thread, because queued progress messages are handled after the method
		// returns.
		task.start();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.downloaddialog, null);
		mTextView_download = (TextView) vi.findViewById(R.id.textView1);
		mTextView_fileSize = (TextView) vi.findViewById(R.id.textView2);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载资源");
		builder.setView(vi);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Interrupting the task wakes it from sleep, and its catch block then interrupts
				// the workers.
				task.interrupt();
			}
		});
		dialog = builder.create();
		dialog.show();
		
	}
	
	/**
	 * Coordinates the block workers and feeds progress to myHandler; threadNum is replaced by the
	 * constructor argument.
	 */
	public class downloadTask extends Thread {

		private int threadNum = 3;
		private int blockSize;
		private int downloadSizeMore;
		String urlStr;
		String threadNo;
		String fileName;

		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection.connect();
				// getContentLength gives -1 when the server sends no length.
				fileSize = connection.getContentLength();
				connection.disconnect();
				// Example: 10 bytes over 3 threads gives blockSize 3 and downloadSizeMore 1.
				blockSize = fileSize / threadNum;
				downloadSizeMore = (fileSize % threadNum);
				File file = new File(fileName);
				for (int i = 0; i < threadNum; i++) {

					fdt = new FileDownloadThread(url, file, i * blockSize,
							(i + 1) * blockSize - 1);

					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				boolean finished = false;

				while (!finished) {

					// The sum starts from the division remainder, and the loop ends only when
					// every worker reports finished.
					int sum = downloadSizeMore;
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						sum += fds[i].getDownloadSize();
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}
					downloadedSize = sum;
					// Without a length from the server, the size is what the finished blocks got.
					if (finished && fileSize < 0) {
						fileSize = sum;
					}
					myHandler.sendEmptyMessage(SHOW_PROGRESS);
					sleep(100);
				}
				// All workers have stopped here, so receiving fewer bytes than the reported length
				// counts as a failure.
				if (downloadedSize < fileSize) {
					myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			} catch (Exception e) {
				// Cancel interrupts the sleep above; the blocks stop with it.
				for (FileDownloadThread block : fds) {
					if (block != null) {
						block.interrupt();
					}
				}
				// An interrupt comes from the cancel button, so it shows no failure toast.
				if (!(e instanceof InterruptedException)) {
					myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}
	}
}
