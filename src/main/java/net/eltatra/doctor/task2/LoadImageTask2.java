package net.eltatra.doctor.task2;

import android.graphics.Bitmap;
import android.util.Log;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.FileUtils;

public class LoadImageTask2 extends TaskCallbacks<String, Void, Bitmap> {

  @Override
  protected Bitmap _doInBackground(String... params) {
    Bitmap bitmap = null;
    try {
      // A null args array leaves bitmap null and skips loading.
      if (params != null) {
        String path = params[0];
        // contains is used rather than startsWith, so the scheme text anywhere in the string
        // selects the first branch.
        if (path.contains("http://") || path.contains("https://")) {
          bitmap = BitmapUtil2.getImageFromFile(FileUtils.obtainFilePath(path));
        } else {
          bitmap = BitmapUtil2.getImageFromFile(path);
        }
      }
    } catch (Exception e) {
      Log.w("LoadImageTask2", "Failed to load image", e);
    }
    return bitmap;
  }

}
