/*
 * Shows a list of image paths, each with a toggle marking whether it is in selectedDataList, and
 * reports toggle clicks to an OnItemClickListener. Images load asynchronously through Universal
 * Image Loader at 150x150. Before each load, the ImageView tag is set to the requested URI, so
 * callbacks that arrive after the view was rebound to another path are ignored. Paths containing
 * "default" show the camera_default drawable directly. The adapter never changes selectedDataList
 * itself and only re-reads it on each bind. The constructor casts the context to Activity to read
 * display metrics, so it must be given an Activity.
 */
package net.eltatra.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.ImageLoader2;

public class ImageSelectAdapter extends BaseAdapter implements OnClickListener {

	private Context mContext;
	private ArrayList<String> dataList;
	/**
	 * Read on every bind to decide each toggle's checked state.
	 */
	private ArrayList<String> selectedDataList;
	private DisplayMetrics dm;
	private OnItemClickListener mOnItemClickListener;

	public ImageSelectAdapter(Context context, ArrayList<String> dataList,
			ArrayList<String> selectedDataList) {
		mContext = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		// Filled once from the default display; used only by dipToPx.
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
	}

	/**
	 * Equality search through the selected list, run once per bound row.
	 */
	private boolean isInSelectedDataList(String data) {
		boolean result = false;
		for (int i = 0; i < selectedDataList.size(); i++) {
			if (selectedDataList.get(i).equals(data)) {
				result = true;
				break;
			}
		}

		return result;
	}

	public int dipToPx(int dip) {
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 3 dip at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * dm.density + 0.5f);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageItemViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ImageItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sigleselect_imageview, parent, false);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_view);
			viewHolder.toggleButton = (ToggleButton) convertView
					.findViewById(R.id.toggle_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageItemViewHolder) convertView.getTag();
		}

		String data = "";
		// A position past the end of the list, or a null list, falls back to "camera_default",
		// which the next check treats as the placeholder.
		if (dataList != null && dataList.size() > position) {
			data = dataList.get(position);
		} else {
			data = "camera_default";
		}

		// Any path containing "default" anywhere, not only the placeholder, shows the camera
		// drawable instead of being loaded.
		if (data.contains("default")) {
			viewHolder.imageView.setTag(ImageLoader2
					.getAcceptableUri(R.drawable.camera_default));
			try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2
								.getAcceptableUri(R.drawable.camera_default),
						viewHolder.imageView,
						ImageLoader2.getDefaultDisplayOptions());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else {
			// The tag must be set before loadImage so each callback can compare it with the URI it
			// finished.
			viewHolder.imageView
					.setTag(ImageLoader2.getAcceptableUri(data));// 初始化tag
			final ImageItemViewHolder holder = viewHolder;// need to be final
															// because of being
															// used in callback
			ImageLoader.getInstance().loadImage(
					ImageLoader2.getAcceptableUri(data), new ImageSize(150,150), ImageLoader2.getDefaultDisplayOptions(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, final Bitmap bitmap) {
							// If the holder was rebound to another path while loading, the tag no
							// longer matches and the bitmap is dropped.
							if (holder.imageView.getTag().equals(imageUri)) {// ensure
																				// the
																				// accuracy
																				// of
																				// callback
																				// result
								holder.imageView.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// On failure, the placeholder is shown only if this view still wants
							// the failed URI.
							if (holder.imageView.getTag().equals(imageUri)) {
								try {
									ImageLoader.getInstance().displayImage(
											ImageLoader2
													.getAcceptableUri(R.drawable.camera_default),
											holder.imageView,
											ImageLoader2.getDefaultDisplayOptions());
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {

							// Shows the placeholder as loading starts, so a recycled view does not
							// keep the previous row's image in the meantime.
							if (holder.imageView.getTag().equals(imageUri)) {
								try {
									ImageLoader.getInstance().displayImage(
											ImageLoader2
													.getAcceptableUri(R.drawable.camera_default),
											holder.imageView,
											ImageLoader2.getDefaultDisplayOptions());
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
							}
						}
					});
		}

		// The position is kept on the toggle because one shared onClick serves every row.
		viewHolder.toggleButton.setTag(position);
		viewHolder.toggleButton.setOnClickListener(this);

		// Recycled toggles carry the old row's state, so the checked state is set on every bind.
		if (isInSelectedDataList(data)) {
			viewHolder.toggleButton.setChecked(true);
		} else {
			viewHolder.toggleButton.setChecked(false);
		}

		return convertView;
	}

	private class ImageItemViewHolder {
		public ImageView imageView;
		public ToggleButton toggleButton;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof ToggleButton) {
			ToggleButton toggleBtn = (ToggleButton) v;
			// By the time the click listener runs, the toggle has already flipped, so isChecked()
			// reports the new state.
			int position = (Integer) toggleBtn.getTag();
			// Clicks whose stored position is no longer inside the list are dropped.
			if (dataList != null && mOnItemClickListener != null
					&& position < dataList.size()) {
				mOnItemClickListener.onItemClick(toggleBtn, position,
						dataList.get(position), toggleBtn.isChecked());
			}
		}

	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	/**
	 * Receives the clicked toggle, the row position, the image path and the toggle's new checked
	 * state.
	 */
	public interface OnItemClickListener {
		public void onItemClick(ToggleButton view, int position, String path,
				boolean isChecked);
	}

}
