/*
 * Holds the label and click callback of one dialog menu entry, passing both to MenuItem2 and
 * keeping its own copies.
 */
package net.eltatra.doctor.dialog;

public class MenuDialogItem extends MenuItem2 {
	
	private String text;
	private OnMenuClickListener onClickListener;
	
	public MenuDialogItem(String text,OnMenuClickListener menuClickListener) {
		super(text, menuClickListener);
		this.text = text;
		this.onClickListener = menuClickListener; 
	}

	public String getText() {
		return text;
	}

	/**
	 * The setters change only this class's fields.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public OnMenuClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnMenuClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Extends MenuItemListener so the same object can be given to the MenuItem2 constructor.
	 */
	public interface OnMenuClickListener extends MenuItemListener {
		public void handleClick();
	}
	
	
}
