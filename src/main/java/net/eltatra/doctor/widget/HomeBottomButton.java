/*
 * Bottom navigation button that inflates an icon, a label and a small tip badge into itself and
 * switches between two looks. The constructor reads the label text and two icon resource ids from
 * XML attributes and starts in the inactive look. active() and unactive() then swap the icon
 * through the shared ImageLoader and toggle the label between the highlight and gray colors. The
 * badge is driven separately by setTipsVisibility and setTipsValue.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.doctor.R;
import net.eltatra.doctor.utils.ImageLoaderUtils;

public class HomeBottomButton extends LinearLayout {
	
	private ImageView buttonImage;
	private TextView buttonText;
	/**
	 * Resource ids read from the attributes in the constructor; both fall back to icon_bottom_msg
	 * when the attribute is absent.
	 */
	private int activeResource;
	private int unactiveResource;
	private View parentView;
	private TypedArray typedArray;
	
	private static final int GRAY = Color.argb(255, 134, 134, 134);
	private static final int HIGHLIGHT = Color.argb(255, 68, 181, 233);
	private TextView newFriendTip;
	
	public HomeBottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styled attributes are read before inflation and recycled at the end of the
		// constructor, so typedArray must not be used after construction.
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.homebottombutton);
		String text = typedArray.getString(R.styleable.homebottombutton_buttonText);
		int activeResource = typedArray.getResourceId(R.styleable.homebottombutton_activeIcon, R.drawable.icon_bottom_msg);
		int unactiveResource = typedArray.getResourceId(R.styleable.homebottombutton_unactiveIcon, R.drawable.icon_bottom_msg);
		parentView = LayoutInflater.from(context).inflate(R.layout.widget_home_bottom_button, this);
		buttonImage = (ImageView)parentView.findViewById(R.id.widget_home_bottom_button_img);
		buttonText = (TextView)parentView.findViewById(R.id.widget_home_bottom_button_text);
		newFriendTip = (TextView)parentView.findViewById(R.id.widget_home_bottom_button_new_friend_tip);
		
		// An OutOfMemoryError while loading the icon is only logged, so the button still gets its
		// label and color even without an image.
		try {
			ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(unactiveResource), buttonImage,ImageLoaderUtils.getDefaultDisplayOptions());
        }catch (OutOfMemoryError er){
			er.printStackTrace();
		}
		buttonText.setText(text);
		buttonText.setTextColor(GRAY);
		this.activeResource = activeResource;
		this.unactiveResource = unactiveResource;
		typedArray.recycle();
	}
	
	public void active(){
		try {
			ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(activeResource), buttonImage,ImageLoaderUtils.getDefaultDisplayOptions());
        }catch (OutOfMemoryError er){
			er.printStackTrace();
		}
		buttonText.setTextColor(HIGHLIGHT);
	}
	
	public void unactive(){
		try {
			ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(unactiveResource),buttonImage,ImageLoaderUtils.getDefaultDisplayOptions());
        }catch (OutOfMemoryError er){
			er.printStackTrace();
		}
		buttonText.setTextColor(GRAY);
	}
	
	public void setTipsVisibility(int visibility){
		// Only GONE and VISIBLE are applied; INVISIBLE or any other value leaves the badge
		// unchanged.
		if (newFriendTip != null && (visibility == View.GONE || visibility == View.VISIBLE)) {
			newFriendTip.setVisibility(visibility);
		}
	}
	
	public void setTipsValue(String value){
		// Text is updated only while the badge is not GONE, so it must be made visible first; an
		// INVISIBLE badge still takes the value.
		if (newFriendTip != null && newFriendTip.getVisibility() != View.GONE) {
			if (value == null) {
				return;
			}
			
			// Values longer than two characters are shown as an ellipsis, e.g. "99" is shown as is
			// but "100" becomes "...".
			if (value.length() > 2) {
				newFriendTip.setText("...");
			}else{
				newFriendTip.setText(value);
			}
		}
	}
}
