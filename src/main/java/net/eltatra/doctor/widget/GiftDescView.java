/*
 * Row view showing one payment record: the payer's avatar, the amount, the payer's name, the
 * description, and an optional divider beneath. The constructor inflates the row layout into this
 * view and caches its child views. setData then fills those views, and setBottomLineVisibility
 * toggles the divider, so a list can hide it on any row it chooses.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.PaymentRecord;
import net.eltatra.doctor.util2.ImageLoader2;

public class GiftDescView extends RelativeLayout{

    CircularImage header = null;
    TextView amount = null;
    TextView name = null;
    TextView desc = null;
    View bottomLine = null;

    public GiftDescView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children directly under this RelativeLayout,
        // so the findViewById calls below can find them.
        inflater.inflate(R.layout.add_friend_select_gift_desc_item, this);

        header = (CircularImage)findViewById(R.id.add_friend_select_gift_desc_item_header);
        amount = (TextView)findViewById(R.id.add_friend_select_gift_desc_item_amount);
        name = (TextView)findViewById(R.id.add_friend_select_gift_desc_item_name);
        desc = (TextView)findViewById(R.id.add_friend_select_gift_desc_item_desc);
        bottomLine = findViewById(R.id.add_friend_select_gift_desc_item_bottom_line);
    }

    public void setBottomLineVisibility(boolean show) {
        // The null checks leave both setters harmless if the layout lacks one of these ids, since
        // findViewById then returns null.
        if(bottomLine != null) {
            if(show) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null record leaves the views as they were. Any exception while binding is printed and
     * swallowed, so some views may already be filled when it happens.
     */
    public void setData(PaymentRecord paymentRecord) {
        try {
            if (null != paymentRecord) {
                if(header != null) {
                    // A null or empty avatar URL falls back to the bundled head drawable.
                    if (paymentRecord.getPayer_headurl() == null || paymentRecord.getPayer_headurl().equals("")) {
                        ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head), header, ImageLoader2.getDefaultDisplayOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(paymentRecord.getPayer_headurl()), header, ImageLoader2.getDefaultDisplayOptions());
                    }
                }
                if(amount != null) {
                    // The amount is concatenated as it is with the 元 suffix; for example, an
                    // amount of 20 shows as 20元.
                    amount.setText(paymentRecord.getAmount() + "元");
                }
                if(name != null) {
                    name.setText(paymentRecord.getPayer_name());
                }
                if(desc != null) {
                    desc.setText(paymentRecord.getDescription());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
