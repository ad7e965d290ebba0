package net.eltatra.doctor.widget.ninegrid.preview;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

/**
 * The images of a nine-image grid; a tapped image opens the full-screen viewer on it, with the
 * others a swipe away.
 */
public class NineGridPreviewAdapter {

	private final Context context;
	private final List<ImageInfo> imageInfo;

	public NineGridPreviewAdapter(Context context, List<ImageInfo> imageInfo) {
		this.context = context;
		this.imageInfo = imageInfo;
	}

	public List<ImageInfo> getImageInfo() {
		return imageInfo;
	}

	public void onImageItemClick(int index) {
		Intent intent = new Intent(context, ViewPagerActivity.class);
		intent.putExtra("imageSrc", imageInfo.get(index).getImgPath());
		intent.putExtra("images", new ArrayList<ImageInfo>(imageInfo));
		context.startActivity(intent);
	}
}
