/*
 * Holds a menu entry's text, bitmap and click handler in public fields, each null until assigned.
 */
package app.menu;

import android.graphics.Bitmap;
import android.view.View;

public class MenuItem2 {
    public String label;
    public Bitmap logo;
    public View.OnClickListener listener;
}
