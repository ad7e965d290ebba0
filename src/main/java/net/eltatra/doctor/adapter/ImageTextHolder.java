/*
 * Pairs one ImageView with one TextView in package-private fields, without any behavior.
 */
package net.eltatra.doctor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ImageTextHolder {
	ImageView imageView;
	TextView textView;
	
	
}
