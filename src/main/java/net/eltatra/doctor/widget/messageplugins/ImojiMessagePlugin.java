/*
 * Fills the plugin box with a seven-column grid of every face the conversion utility lists, each
 * shown as its expression string. A tap inserts that face's string at the cursor of the shared
 * text field.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.utils.FaceConversionUtils;

/** 表情: the faces in the plugin box; a face picked goes into the text being written as its "[name]". */
public class ImojiMessagePlugin extends MessagePlugin {

	public ImojiMessagePlugin(PluginManager manager) {
		super(manager);
	}

	@Override
	protected int getEntranceBtnImg() {
		return R.drawable.chat_tool_paint;
	}

	@Override
	protected String getEntanceText() {
		return "表情";
	}

	@Override
	public void onEntranceClick() {
		manager.getPluginbox().removeAllViews();
		GridLayout faces = new GridLayout(manager.getContext());
		faces.setColumnCount(7);
		for (final String face : FaceConversionUtils.getInstace().getFaces()) {
			TextView view = new TextView(manager.getContext());
			view.setText(FaceConversionUtils.getInstace().getExpressionString(manager.getContext(), face));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Selection start is -1 when the field has no cursor, so the face then goes at
					// the start of the text.
					manager.getEditText().getText().insert(Math.max(0, manager.getEditText().getSelectionStart()), face);
				}
			});
			faces.addView(view);
		}
		manager.getPluginbox().addView(faces);
	}

	@Override
	protected void reset() {
	}
}
