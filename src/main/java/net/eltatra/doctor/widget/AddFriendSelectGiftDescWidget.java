/*
 * A row view that inflates a fixed item layout into itself and fills it from a gift description
 * bean. The constructor runs init, so the view fields are set before setData or
 * setBottomLineVisibility can be called. Both methods skip any view the layout did not provide,
 * and setData ignores a null bean.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.doctor.R;
import net.eltatra.doctor.entity.AddFriendGiftDescBean;
import net.eltatra.doctor.utils.ImageLoaderUtils;

public class AddFriendSelectGiftDescWidget extends RelativeLayout {

	CircularImage header = null;
	TextView amount = null;
	TextView name = null;
	TextView desc = null;
	View bottomLine = null;
	
	public AddFriendSelectGiftDescWidget(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.add_friend_select_gift_desc_item, this);

		// findViewById returns null for an id missing from the layout, which is why each later use
		// checks the field first.
		header = (CircularImage)findViewById(R.id.add_friend_select_gift_desc_item_header);
		amount = (TextView)findViewById(R.id.add_friend_select_gift_desc_item_amount);
		name = (TextView)findViewById(R.id.add_friend_select_gift_desc_item_name);
		desc = (TextView)findViewById(R.id.add_friend_select_gift_desc_item_desc);
		
		bottomLine = findViewById(R.id.add_friend_select_gift_desc_item_bottom_line);
		
	}
	
	public void setBottomLineVisibility(boolean visibility) {
		if(bottomLine!=null){
			if(visibility){
				bottomLine.setVisibility(View.VISIBLE);
			}else{
				// GONE rather than INVISIBLE, so a hidden divider takes up no space in the row.
				bottomLine.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @param data 付款人的头像、名字、金额和描述
	 */

	public void setData(AddFriendGiftDescBean data){
		try{
		if(data!=null){
			if(header!=null){
				// A null or empty head URL falls back to the bundled head drawable, so the header
				// always gets a display request.
				if(data.getPayer_headurl()!=null && !data.getPayer_headurl().equals("")){
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(data.getPayer_headurl()), header, ImageLoaderUtils.getDefaultDisplayOptions());
				}else{
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), header, ImageLoaderUtils.getDefaultDisplayOptions());
				}
			}
			if(amount!=null){
				// The yuan unit is appended, so an amount of 50 shows as "50元".
				amount.setText(data.getAmount()+"元");
			}
			if(name!=null){
				name.setText(data.getPayer_name());
			}
			if(desc!=null){
				desc.setText(data.getDescription());
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
}
