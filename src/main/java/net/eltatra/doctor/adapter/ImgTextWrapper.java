/*
 * Pairs a text view and an image view for one row, with package access.
 */
package net.eltatra.doctor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ImgTextWrapper {
	TextView textView;
	ImageView imageView;
}
