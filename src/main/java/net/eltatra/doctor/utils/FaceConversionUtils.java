package net.eltatra.doctor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the faces written in a text as "[name]" as their pictures. */
public class FaceConversionUtils {

	private static final FaceConversionUtils instance = new FaceConversionUtils();
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** "[name]" to the name of its drawable. */
	private final Map<String, String> faces = new ConcurrentHashMap<String, String>();

	public static FaceConversionUtils getInstace() {
		return instance;
	}

	/** Reads the faces from the asset "emoji": a line each, "drawable name,[name]". */
	public void getFileText(Context context) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(",");
				faces.put(parts[1], parts[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The "[name]"s of the faces read. */
	public java.util.Set<String> getFaces() {
		return faces.keySet();
	}

	public SpannableString getExpressionString(Context context, String text) {
		return getExpressionString(context, text, false);
	}

	/** With big a face keeps its picture's own size, else it is as high as the text (20dp). */
	public SpannableString getExpressionString(Context context, String text, boolean big) {
		SpannableString result = new SpannableString(text);
		Matcher matcher = FACE.matcher(text);
		while (matcher.find()) {
			String name = faces.get(matcher.group());
			if (name == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(
					context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
			int size = big ? drawable.getIntrinsicWidth() : (int) (20 * context.getResources().getDisplayMetrics().density);
			drawable.setBounds(0, 0, size, size);
			result.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
	}
}
