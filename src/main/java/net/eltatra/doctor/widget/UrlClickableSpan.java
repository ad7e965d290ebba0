/*
 * Span that, when tapped, opens the in-app web page activity on the stored URL. It passes a fixed
 * share icon and an empty title and share title.
 */
package net.eltatra.doctor.widget;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.util.IntentHelper;

public class UrlClickableSpan extends ClickableSpan {
	private String mUrl;
	public UrlClickableSpan(String url) {
		mUrl = url;
	}

	@Override
	public void onClick(View view) {
		Intent intent = IntentHelper.createIntent(view.getContext(), WebPageActivity.class);

		// The share icon is the same for every link; only the url extra varies.
		intent.putExtra("icon", "http://www.doctorapp.example/images/share.png");
		intent.putExtra("shareTitle", "");
		intent.putExtra("title", "");
		intent.putExtra("url", mUrl);
		view.getContext().startActivity(intent);
	}
}
