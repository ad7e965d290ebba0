/*
 * Builds a combined group avatar from up to nine members and writes it to the target file. Each id
 * in params is looked up among local friends, and the avatar of each member found is read from a
 * local file; a URL is first mapped to its cached local path. AvatorUtils gives a layout for the
 * number of bitmaps loaded. Each bitmap is cut to a square thumbnail of that layout's size, and
 * the thumbnails are combined and saved. The file path is returned, or null on an exception or
 * when params is null.
 */
package net.eltatra.doctor.task.network;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.AvatorBitmapEntity;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AvatorUtils;
import net.eltatra.doctor.utils.BitmapUtils;
import net.eltatra.doctor.utils.FileUtils;
import net.eltatra.doctor.utils.LogUtil;

public class NewGroupHeaderTask extends BaseTask<String, Void, String> {

    private File targetFile;
    /**
     * Nine slots match the member limit; slots past the number of loaded bitmaps stay null when
     * passed to getCombineBitmaps.
     */
    Bitmap[] mBitmaps = new Bitmap[9];

    public NewGroupHeaderTask(File target) {
        this.targetFile = target;
    }

    @Override
    protected String _doInBackground(String... params) {
        String retStr = null;
        try {
            int mPicSize = 0;
            if (params != null) {
                UserDaoImpl userDaoImpl = new UserDaoImpl();
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                for (String mid : params) {
                    // The limit counts members found, not avatars loaded, e.g. ten found ids of
                    // which two have unreadable avatars give eight counted users but only seven
                    // bitmaps.
                    if (mPicSize >= 9) {
                        break;
                    }
                    User user = userDaoImpl.getFriendById(mid);
                    // Ids with no local friend record are skipped and do not count toward the
                    // nine.
                    if (user != null) {
                        mPicSize++;
                        String urlStr = user.getHeader();
                        Bitmap bmp = null;
                        try {
                            if (urlStr != null) {
                                if (urlStr.contains("http://") || urlStr.contains("https://")) {
                                    String url = FileUtils.obtainFilePath(urlStr);
                                    bmp = BitmapUtils.getImageFromFile2(url);
                                } else {
                                    bmp = BitmapUtils.getImageFromFile2(urlStr);
                                }
                            }
                            if (bmp != null) {
                                bitmaps.add(bmp);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                }
                LogUtil.e("NewGroupHeaderTask", "集合数量：" + bitmaps.size());
                // The layout is chosen by the number of bitmaps actually loaded, not by the number
                // of ids.
                List<AvatorBitmapEntity> mEntityList = AvatorUtils.getBitmapEntitys(bitmaps.size());

                //从集合中 取出bitmap 1、对bitmap进行处理 使其成为缩略图 2、根据bitmap开始拼接 获取到最终bitmap
                if (mEntityList != null && bitmaps.size() > 0) {
                    for (int i = 0, l = bitmaps.size(); i < l; i++) {
                        // Every thumbnail uses the first entity's width for both sides, truncated
                        // to int.
                        mBitmaps[i] = ThumbnailUtils
                                .extractThumbnail(bitmaps.get(i), (int) mEntityList.get(0).width,
                                        (int) mEntityList.get(0).width);
                    }
                    Bitmap combineBitmap = AvatorUtils.getCombineBitmaps(mEntityList, mBitmaps);
                    BitmapUtils.saveBitmapToFile(combineBitmap, targetFile);
                }
                // Set whenever params is non-null and nothing throws, even when no bitmap was
                // loaded and nothing was written.
                retStr = targetFile.getAbsolutePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return retStr;
    }

}
