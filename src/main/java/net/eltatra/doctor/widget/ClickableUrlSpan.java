/*
 * A clickable span that opens the in-app web page screen for the URL given at construction, with a
 * fixed share icon and empty title and share title.
 */
package net.eltatra.doctor.widget;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.manager.IntentManager;

public class ClickableUrlSpan extends ClickableSpan {


	private String mUrl = null;

	public ClickableUrlSpan(String url) {

		mUrl = url;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = IntentManager.createIntent(widget.getContext(), WebPageActivity.class);
		intent.putExtra("icon", "http://www.clinic-app.example/images/share.png");
		intent.putExtra("shareTitle", "");
		intent.putExtra("title", "");
		// The URL is passed on unchanged.
		intent.putExtra("url", mUrl);
		widget.getContext().startActivity(intent);
	}
}
