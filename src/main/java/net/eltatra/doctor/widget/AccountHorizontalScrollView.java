package net.eltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.AccountHorizonAdapter;

/**
 * Sideways row of income items made by the adapter. A tap redraws every item plain and then tells
 * the listener, which marks the tapped one; new prices are written into the items in place.
 */
public class AccountHorizontalScrollView extends HorizontalScrollView {

	public interface OnAccountClickListener {
		void onClick(View view, int position);
	}

	private final LinearLayout row;
	private AccountHorizonAdapter adapter;
	private OnAccountClickListener listener;

	public AccountHorizontalScrollView(Context context) {
		this(context, null);
	}

	public AccountHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void initDatas(AccountHorizonAdapter adapter) {
		this.adapter = adapter;
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initDatas(adapter);
					if (listener != null) {
						listener.onClick(row.getChildAt(position), position);
					}
				}
			});
			row.addView(item);
		}
	}

	public void notifyPriceChanged(List<String> price) {
		adapter.setPrice(price);
		for (int i = 0; i < row.getChildCount(); i++) {
			((TextView) row.getChildAt(i).findViewById(R.id.money)).setText(price.get(i));
		}
	}

	public void setOnItemClickListener(OnAccountClickListener listener) {
		this.listener = listener;
	}
}
