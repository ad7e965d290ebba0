package net.eltatra.doctor.task2;

import android.graphics.Bitmap;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.FileUtils;

public class LoadImageTask2 extends TaskCallbacks<String, Void, Bitmap> {

  @Override
  protected Bitmap _doInBackground(String... params) {
    Bitmap bitmap = null;
    try {
      if (params != null) {
        String path = params[0];
        if (path.contains("http://")) {
          bitmap = BitmapUtil2.getImageFromFile(FileUtils.obtainFilePath(path));
        } else {
          bitmap = BitmapUtil2.getImageFromFile(path);
        }
      }
    } catch (Exception e) {
    }
    return bitmap;
  }

}
