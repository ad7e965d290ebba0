/*
 * Serializable media record that keeps image and audio paths each packed into one string joined by
 * "##", plus id, guid, date, category, remark, operation and a sync state. The list getters split
 * the packed string and drop empty pieces. The list setters and add methods rebuild it with a
 * leading separator, so a round trip through setImageList and getImageList returns the same paths.
 */
package net.eltatra.doctor.bean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaRecord implements Serializable {

    private int id;
    private String guid;
    private long createDate;
    private String images;
    private String audios;
    private String category;
    private String remark;
    private String operation;

    /**
     * Sync states stored in syncState; because an int field starts at 0, a new record begins as
     * UNSYNC.
     */
    public static final int UNSYNC = 0;
    public static final int SYNCING = 1;
    public static final int SYNCED = 2;
    private int syncState;

    /**
     * Separator placed before each packed path. String.split treats it as a regex, which is fine
     * because '#' has no special meaning there.
     */
    public static final String SEP = "##";

    //get
    public int getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getCategory() {
        return category;
    }

    public String getImages() {
        return images;
    }

    /**
     * Always returns a list, never null: a null images string gives an empty list. Otherwise it
     * splits on SEP and drops empty pieces, so "##a.jpg##b.jpg" splits to ["", "a.jpg", "b.jpg"]
     * and returns [a.jpg, b.jpg].
     */
    public List<String> getImageList() {
        List<String> list;
        if (images == null) {
            list = new ArrayList<String>();
        } else {
            list = new ArrayList<String>();
            String[] paths = images.split(SEP);
            for (String path : paths) {
                if (path.length() > 0) {
                    list.add(path);
                }
            }
        }

        return list;
    }

    public String getAudios() {
        return audios;
    }

    /**
     * Same splitting as getImageList, except that a null audios string returns null rather than an
     * empty list, so callers must check for null.
     */
    public List<String> getAudioList() {
        List<String> list;
        if (audios == null) {
            list = null;
        } else {
            list = new ArrayList<String>();
            String[] paths = audios.split(SEP);
            for (String path : paths) {
                if (path.length() > 0) {
                    list.add(path);
                }
            }
        }
        return list;
    }


    public String getRemark() {
        return remark;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getSyncState() {
        return syncState;
    }

    public String getOperation() {
        return operation;
    }

    //set
    public void setId(int id) {
        this.id = id;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImages(String images) {
        this.images = images;
    }

    /**
     * Replaces the packed string: [a, b] becomes "##a##b", and an empty list gives "". Passing
     * null throws a NullPointerException from the for-each loop.
     */
    public void setImageList(List<String> list) {
        images = "";
        for (String path : list) {
            images = images + SEP + path;
        }
    }

    public void setAudios(String audios) {
        this.audios = audios;
    }

    public void setAudioList(List<String> list) {
        audios = "";
        for (String path : list) {
            audios = audios + SEP + path;
        }
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void addImage(String imagePath) {
        // A null images string is treated as empty, so the first add of "p.jpg" gives "##p.jpg"
        // and later adds append "##next".
        images = (images == null ? "" : images) + SEP + imagePath;
    }

    public void addAudio(String audioPath) {
        audios = (audios == null ? "" : audios) + SEP + audioPath;
    }


    public void setOperation(String operation) {
        this.operation = operation;
    }


    /**
     * 对于比较小的文件创建异常的时候可以使用
     *
     * @param file
     * @return
     */
    private static byte[] getBytesFromFile(File file) {
        // Reads the whole file into memory in 1000-byte chunks and returns null for a null file or
        // when any IOException occurs.
        if (file == null)
            return null;
        byte[] bytesFromFile = null;
        try {
            FileInputStream in = null;
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            in.close();
            out.close();
            bytesFromFile = out.toByteArray();

        } catch (IOException e) {
        }
        return bytesFromFile;

    }

}
