package net.eltatra.doctor.widget.ninegrid;

import net.eltatra.doctor.bean.MediaRecord;

/**
 * One image of a case attachment: its path, with the attachment's date, category and remark
 * shown beside it in the viewer.
 */
public class ImageInfo extends MediaRecord {

	private String imgPath;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
