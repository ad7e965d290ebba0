/*
 * Downloads a URL to a local file on a background thread while a non-cancelable dialog shows
 * percent done and size. DownLoadFile creates the target folder, starts DownloadThread and then
 * builds the dialog. The thread splits the byte range across BlockDownloader threads and polls
 * them. Progress reaches myHandler through the shared fileSize and downloadedSize fields plus
 * message codes; the handler updates the dialog and at 100 percent closes it and opens the file.
 * The cancel button interrupts DownloadThread, which interrupts the blocks.
 */
package net.eltatra.doctor.util2;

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
import net.eltatra.doctor.config.AppConfig;

public class FileDownloader {
    private Context mContext;
    /**
     * Written by DownloadThread and read by myHandler to compute the percent and the megabyte
     * size.
     */
    private int fileSize = 0;
    private int downloadedSize = 0;

    private TextView mTextView_download = null;
    private TextView mTextView_fileSize = null;
    private AlertDialog dialog;

    private String str_url;
    private String saveFilePath;
    private String saveFileName;
    /**
     * Message codes posted to myHandler: refresh progress, or report failure.
     */
    private final int SHOW_PROGRESS = 0;
    private final int DOWNLOAD_FAILED = 1;

    private BlockDownloader blockDownloader;
    private DownloadThread downloadThread;

    /**
     * 下载线程
     */
    public class DownloadThread extends Thread {
        String urlStr;
        String threadNo;
        String fileName;
        private int threadNum = 3;
        private int blockSize;
        private int downloadSizeMore;

        public DownloadThread(String urlStr, int threadNum,
                              String fileName) {
            this.urlStr = urlStr;
            this.threadNum = threadNum;
            this.fileName = fileName;
        }

        /**
         * Connects once to read the total length and starts threadNum BlockDownloaders over equal
         * byte ranges. It then polls their progress every 100 ms, posting it to myHandler, until
         * all report finished. A failure, or blocks that end short of the length, posts DOWNLOAD_FAILED.
         */
        @Override
        public void run() {

            BlockDownloader[] downLoader = new BlockDownloader[threadNum];
            URL url = null;
            try {
                url = new URL(urlStr);
                HttpURLConnection httpConnection = (HttpURLConnection) url
                        .openConnection();
                httpConnection.setDoOutput(true);
                httpConnection.setDoInput(true);
                httpConnection.setRequestMethod("POST");
                httpConnection.connect();
                fileSize = httpConnection.getContentLength();
                httpConnection.disconnect();
                // Equal ranges with inclusive ends. 1003 bytes over 3 threads gives 334 each, as
                // ranges 0–333, 334–667 and 668–1001, with the remainder of 1 held in
                // downloadSizeMore.
                blockSize = fileSize / threadNum;
                downloadSizeMore = (fileSize % threadNum);
                File file = new File(fileName);
                for (int i = 0; i < threadNum; i++) {
                    blockDownloader = new BlockDownloader(url, file, blockSize
                            * (i), (blockSize) * (i + 1) - 1);
                    blockDownloader.setName("Thread" + i);
                    blockDownloader.start();
                    downLoader[i] = blockDownloader;
                }
                boolean finished = false;
                while (!finished) {
                    // Each poll starts the total from the remainder and adds every block's count.
                    // finished stays true only if every block reports done.
                    int sum = 0 + downloadSizeMore;
                    finished = true;
                    for (int i = 0; i < downLoader.length; i++) {
                        sum = sum
                                + downLoader[i].getDownloadSize();
                        if (!downLoader[i].isFinished()) {
                            finished = false;
                        }
                    }
                    downloadedSize = sum;
                    // Without a length from the server, the size is what the finished blocks got.
                    if (finished && fileSize < 0) {
                        fileSize = sum;
                    }
                    myHandler.sendEmptyMessage(SHOW_PROGRESS);
                    // Interrupting during this sleep throws InterruptedException, so the loop ends
                    // and the catch interrupts the blocks too. The cancel button relies on this.
                    this.sleep(100);
                }
                // Reached only after every block finishes. A total still below the length counts
                // as failure.
                if (downloadedSize < fileSize) {
                    myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                }
            } catch (Exception e) {
                for (BlockDownloader block : downLoader) {
                    if (block != null) {
                        block.interrupt();
                    }
                }
                // An interrupt comes from the cancel button, and AlertDialog buttons already
                // dismiss the dialog, so no failure toast is shown.
                if (!(e instanceof InterruptedException)) {
                    myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs FileDownloader. When DownLoadFile runs on that same thread, messages are handled
     * only after it returns, when dialog and the text views are set.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    // The percent is truncated to an int: 512 of 2048 bytes gives 25.
                    int progress = Double.valueOf(downloadedSize * 1.0 / fileSize * 100).intValue();
                    mTextView_download.setText("下载完成"+progress+"%");

                    // Megabytes as text, cut to at most four characters: 1,500,000 bytes is
                    // 1.4305… and shows as 1.43M.
                    String sizeText = String.valueOf(fileSize / Math.pow(2, 20));

                    mTextView_fileSize.setText(sizeText.substring(0, Math.min(4, sizeText.length())) + "M");
                    // Polling keeps posting after completion. Once the dialog is dismissed, later
                    // 100-percent messages skip the toast and file launch.
                    if (progress == 100 && dialog.isShowing()) {
                        try{
                            dialog.dismiss();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        mTextView_download.setText("下载完成");
                        Toast.makeText(mContext, "文件保存到" + saveFilePath + "下", Toast.LENGTH_LONG).show();
                        Intent it = AppConfig.openFile(saveFileName);
                        mContext.startActivity(it);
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

        };
    };

    /**
     * Only stores the arguments; nothing starts until DownLoadFile.
     */
    public FileDownloader(Context mContext, String str_url, String saveFilePath, String saveFileName) {
        super();
        this.mContext = mContext;
        this.str_url = str_url;
        this.saveFilePath = saveFilePath;
        this.saveFileName = saveFileName;
    }

    public void DownLoadFile() {
        // 下载网络文件
        File cacheFile = new File(saveFilePath);
        // mkdirs also creates any missing parent folders.
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        // With one thread, the whole length is a single block from 0 to length − 1 and there is no
        // remainder. saveFileName is the path of the file written.
        downloadThread = new DownloadThread(str_url, 1, saveFileName);
        downloadThread.start();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.downloaddialog, null);// 加载自定义布局

        mTextView_download = (TextView) view.findViewById(R.id.textView1);
        mTextView_fileSize = (TextView) view.findViewById(R.id.textView2);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在下载资源");
        builder.setView(view);
        // The back key cannot dismiss the dialog. Only the cancel button, completion or a failure closes it.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadThread.interrupt();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

}
