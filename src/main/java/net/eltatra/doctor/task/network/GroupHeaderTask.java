/*
 * Builds one group avatar from member avatars. Each id in params is looked up as a friend in the
 * local user store, and up to nine header images are read from disk as bitmaps. The bitmaps are
 * tiled on a square canvas of 50-pixel cells over a light grey background. The image is saved to
 * the file given to the constructor and its absolute path is returned. The result is null when
 * params is null, or when any step throws or runs out of memory.
 */
package net.eltatra.doctor.task.network;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.BitmapUtils;
import net.eltatra.doctor.utils.FileUtils;

/**
 * 将群成员头像拼接成一张群头像并保存到目标文件
 */
 public class GroupHeaderTask extends BaseTask<String,Void,String> {
	/**
	 * Counts users that were found, not bitmaps that loaded, so a user whose image fails to load
	 * still takes one of the nine slots.
	 */
	int mPicSize = 0;
	private File targetFile;
	private List<Bitmap> bitmaps ;

	public GroupHeaderTask(File file) {
		targetFile = file;
	}

	@Override
	protected String _doInBackground(String... params) {
		if(params == null)
			return null;
		try {
			UserDaoImpl userDao = new UserDaoImpl();
			bitmaps = new ArrayList<Bitmap>();
			for(String dpnumber : params){
				User user = userDao.getFriendById(dpnumber);
				if(user != null){
					mPicSize ++;
					String photoPath = user.getHeader();
					try {
						Bitmap m = null;
						if (photoPath != null && mPicSize <= 9) {
							// A remote header is mapped to a local file path by
							// FileUtils.obtainFilePath and read from that path; this method
							// downloads nothing.
							if (photoPath.contains("http://") || photoPath.contains("https://")) {
								photoPath = FileUtils
										.obtainFilePath(photoPath);
								m = BitmapUtils.getImageFromFile(photoPath);
							} else {
								m = BitmapUtils.getImageFromFile(photoPath);
							}
						}
						if (m != null) {
							bitmaps.add(m);
						}
					} catch (Exception e) {
					}
				}
			}
			
			// The grid side is the smallest square that holds every bitmap: 4 images give 2 by 2,
			// and 5 give 3 by 3 with four grey cells. With no bitmaps the side is 0, createBitmap
			// throws, and the method returns null.
			int rowWidth = (int) Math.ceil(Math.sqrt(bitmaps.size()));
			Bitmap bitmap = Bitmap.createBitmap(rowWidth*50, rowWidth*50, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint =new Paint();
			paint.setColor(Color.argb(255, 233, 233, 233));
			canvas.drawRect(0, 0, rowWidth*50, rowWidth*50, paint);
			for (int i = 0; i < bitmaps.size(); i++) {

				// Integer division already floors, so with rowWidth 3 image index 4 lands in row
				// 1, column 1, at pixel (50, 50).
				int top = (int)Math.floor(i/rowWidth);

				Matrix matrix = new Matrix();
				// Both axes use the width ratio, so the aspect ratio is kept: a 100 by 200 image
				// becomes 50 by 100. Its lower half may then be drawn over by the next row or
				// clipped at the canvas edge.
				float scale = (float)(50/(double)bitmaps.get(i).getWidth()*1.0);
				matrix.postScale(scale, scale);

				Bitmap bm = Bitmap.createBitmap(bitmaps.get(i), 0,0,bitmaps.get(i).getWidth(),  
						bitmaps.get(i).getHeight(), matrix, true);
				
				canvas.drawBitmap(bm, (i % rowWidth) * 50, top * 50, new Paint());
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			BitmapUtils.saveBitmapToFile(bitmap, targetFile);
			return targetFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}


}
