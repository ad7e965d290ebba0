/*
 * Shows three kinds of popup, each built fresh on every call through AlertDialog.Builder rather
 * than through this dialog's own window: a confirm/cancel prompt with a centered custom title, a
 * single-button alert, and a text-entry prompt. Callers set the title and message through the
 * constructor and register handler objects with the setters, then call show, showAlert or
 * addFriendDialog. Each button reads its handler field at click time, so a handler set after
 * showing still takes effect. The dialog object itself mainly holds the context, the text and the
 * handlers.
 */
package net.eltatra.doctor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.ViewUtils;

public class ConfirmDialog extends AlertDialog {
	
	/**
	 * Context given at construction; addFriendDialog builds with it, while show and showAlert use
	 * getContext() instead.
	 */
	private Context mContext;

	private ConfirmHandler onConfirmHandler;
	private CancelHandler onCancelHandler;
	/**
	 * Receives the typed text and the prompt's DialogInterface, so the handler can read the input
	 * and decide what follows.
	 */
	private AddConfirmHandler onAddConfimHandler;
	private String title;
	private String message;

	public ConfirmDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public ConfirmDialog(Context context, String title,
			String message) {
		super(context);
		this.mContext = context;
		this.title = title;
		this.message = message;
	}

	/**
	 * Inflates the entry layout with this dialog's inflater and limits the field to 200 characters
	 * through a LengthFilter. Confirm passes the current text, possibly empty, to
	 * onAddConfimHandler; cancel only dismisses.
	 */
	public void addFriendDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		View v= getLayoutInflater().inflate(R.layout.custom_dialog_adduser, null);
		final EditText edText=(EditText)v.findViewById(R.id.editText1) ;
		edText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
		builder.setTitle("请输入验证信息");
		builder.setView(v);

		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onAddConfimHandler != null) {
					onAddConfimHandler.handle(edText.getText()
							.toString(), dialog);
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any exception from dismissing is printed rather than thrown.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setOnAddConfirmHandler(AddConfirmHandler h) {
		onAddConfimHandler = h;
	}

	public void setOnCancelHandler(CancelHandler h) {
		onCancelHandler = h;
	}

	public void setOnConfirmHandler(ConfirmHandler h) {
		onConfirmHandler = h;
	}

	/**
	 * Overrides show so that the call displays a newly built dialog carrying the stored title and
	 * message, not this instance. The positive button calls onConfirmHandler and the negative one
	 * calls onCancelHandler; either is skipped when null.
	 */
	@Override
	public void show() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this.getContext());

		TextView customTitle = new TextView(this.getContext());
		customTitle.setText(title);
		customTitle.setTextColor(Color.rgb(51, 181, 229));
		customTitle.setTextSize(18);
		customTitle.setGravity(Gravity.CENTER);
		// Padding is given in dp and converted to pixels: 5 dp left and right, 12 dp top and
		// bottom, so the title keeps the same physical spacing on every screen density.
		customTitle.setPadding(
				ViewUtils.convertDipToPixels(this
						.getContext().getResources(), 5),
				ViewUtils.convertDipToPixels(this
						.getContext().getResources(), 12),
				ViewUtils.convertDipToPixels(this
						.getContext().getResources(), 5),
				ViewUtils.convertDipToPixels(this
						.getContext().getResources(), 12));
		builder.setCustomTitle(customTitle);

		builder.setMessage(message);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onConfirmHandler != null) {
					onConfirmHandler.handle();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onCancelHandler != null) {
					onCancelHandler.handle();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	
	/**
	 * Same title styling and message as show, but with only a positive button, so onCancelHandler
	 * is never called from this popup.
	 */
	public void showAlert() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this.getContext());

		TextView customTitle = new TextView(this.getContext());
		customTitle.setText(title);
		customTitle.setTextColor(Color.rgb(51, 181, 229));
		customTitle.setTextSize(18);
		customTitle.setGravity(Gravity.CENTER);
		customTitle.setPadding(
				ViewUtils.convertDipToPixels(this
						.getContext().getResources(), 5),
				ViewUtils.convertDipToPixels(this
						.getContext().getResources(), 12),
				ViewUtils.convertDipToPixels(this
						.getContext().getResources(), 5),
				ViewUtils.convertDipToPixels(this
						.getContext().getResources(), 12));
		builder.setCustomTitle(customTitle);

		builder.setMessage(message);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onConfirmHandler != null) {
					onConfirmHandler.handle();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public interface ConfirmHandler {
		public void handle();
	}

	/**
	 * Declares no methods of its own, so any implementation is also a ConfirmHandler and can be
	 * passed to setOnConfirmHandler.
	 */
	public interface OnConfirmHandler extends ConfirmHandler {
	}

	public interface CancelHandler {
		public void handle();
	}

	public interface AddConfirmHandler {
		public void handle(String text, DialogInterface dialog);
	}
}
