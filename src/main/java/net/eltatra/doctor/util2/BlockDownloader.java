package net.eltatra.doctor.util2;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bytes start..end of url (start to the end of the file when end is below start, as for an
 * unknown length) into the same place of file. An interrupt stops it after the read under way.
 */
public class BlockDownloader extends Thread {

	private final URL url;
	private final File file;
	private final int start;
	private final int end;
	private volatile int downloadSize;
	private volatile boolean finished;

	public BlockDownloader(URL url, File file, int start, int end) {
		this.url = url;
		this.file = file;
		this.start = start;
		this.end = end;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Range", "bytes=" + start + "-" + (end < start ? "" : end));
			try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rwd")) {
				out.seek(start);
				byte[] buffer = new byte[8192];
				int n;
				while (!isInterrupted() && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					downloadSize += n;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finished = true;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isFinished() {
		return finished;
	}
}
