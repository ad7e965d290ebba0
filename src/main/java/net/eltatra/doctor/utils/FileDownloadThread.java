/*
 * Keeps the old name for BlockDownloader and passes the URL, the target file, start and end
 * through unchanged.
 */
package net.eltatra.doctor.utils;

import java.io.File;
import java.net.URL;

import net.eltatra.doctor.util2.BlockDownloader;

/** The old name of {@link BlockDownloader}. */
public class FileDownloadThread extends BlockDownloader {

	public FileDownloadThread(URL url, File file, int start, int end) {
		super(url, file, start, end);
	}
}
