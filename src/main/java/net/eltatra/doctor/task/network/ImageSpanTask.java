/*
 * Loads a picture for a rich-text placeholder off the UI thread and swaps it into a
 * SpannableString. doInBackground reads the bitmap from a local file. For an http or https string
 * it first maps the string to a local file path, so nothing is downloaded here. onPostExecute runs
 * on the UI thread. It crops the bitmap to its top-left square, scales it to 150x150, replaces the
 * placeholder span across the whole text and sets the text again on the TextView. A null bitmap
 * leaves the text unchanged.
 */
package net.eltatra.doctor.task.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import net.eltatra.doctor.utils.BitmapUtils;
import net.eltatra.doctor.utils.FileUtils;

public class ImageSpanTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * The placeholder is held softly; if it has been collected, get() returns null and removeSpan
	 * is given null.
	 */
	private SoftReference<ImageSpan> reference;
	/** 图片文本的显示TextView */
	private TextView textView;
	private SpannableString spannableString;
	private Context context;
	private ListView listView ;
	private String url;

	/**
	 * Same as the shorter constructor, but it also keeps the ListView.
	 */
	public ImageSpanTask(ImageSpan imgspan, SpannableString spanStr,
			ListView listView, TextView textView, Context context) {
		this.context = context;
		reference = new SoftReference<ImageSpan>(imgspan);
		this.spannableString = spanStr;
		this.textView = textView;
		this.listView = listView;
	}
	public ImageSpanTask(ImageSpan imgspan, SpannableString spanStr,
			TextView textView, Context context) {
		this.context = context;
		reference = new SoftReference<ImageSpan>(imgspan);
		this.spannableString = spanStr;
		this.textView = textView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		// A null or empty path skips loading, so onPostExecute receives null and changes nothing.
		if (params[0] != null && params[0].length() > 0) {
			if (bitmap == null) {
				// Any string containing a scheme is treated as a remote address and turned into
				// its local file path; everything else is read as a file path directly.
				if(params[0].contains("http://") || params[0].contains("https://")){
                    url = FileUtils.obtainFilePath(params[0]);
                    bitmap = BitmapUtils.getImageFromFile(url);
                }else{
                    bitmap = BitmapUtils.getImageFromFile(params[0]);
                }
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null) {
			int twidth = 0;
			// The side of the square is the shorter edge, e.g. a 400x300 bitmap gives twidth 300
			// and a crop from (0,0) to (300,300).
			if (result.getWidth() > result.getHeight()) {
				twidth = result.getHeight();
			} else {
				twidth = result.getWidth();
			}
			Bitmap b = Bitmap.createBitmap(result, 0, 0, twidth, twidth);

			b = BitmapUtils.zoomBitmap(b, 150, 150);
			ImageSpan span = new ImageSpan(context, b);
			// The old span is removed before the new one is set, so the text never carries both
			// pictures.
			spannableString.removeSpan(reference.get());
			// The new span covers the whole string, from 0 to its length.
			spannableString.setSpan(span, 0, spannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}

	}

}
