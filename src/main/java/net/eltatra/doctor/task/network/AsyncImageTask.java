/*
 * Loads a Bitmap for a string that is either a URL or a local file path, always reading the image
 * from a file on the device.
 */
package net.eltatra.doctor.task.network;

import android.graphics.Bitmap;

import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.BitmapUtils;
import net.eltatra.doctor.utils.FileUtils;

public class AsyncImageTask extends BaseTask<String, Void, Bitmap>{

	@Override
	protected Bitmap _doInBackground(String... params) {
		Bitmap result = null;
		try {
			String filePath = "";
			if(params!=null) {
				// The test uses contains, not startsWith, so any string holding either scheme
				// marker anywhere is routed through the cached-file lookup.
				if(params[0].contains("http://") || params[0].contains("https://")) {
					// remote images are read from their local cached file
					filePath = FileUtils.obtainFilePath(params[0]);
					result = BitmapUtils.getImageFromFile(filePath);
				} else {
					result = BitmapUtils.getImageFromFile(params[0]);
				}
			}
		} catch (Exception ex) {
		}
		// Stays null when params is null or when any step throws, because the exception is
		// dropped.
		return result;
	}

}
