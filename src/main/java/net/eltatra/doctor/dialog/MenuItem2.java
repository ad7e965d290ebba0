/*
 * Holds a menu entry's text and the listener that MenuDialog runs when the entry is tapped.
 * MenuDialog reads the listener at tap time, so replacing it later takes effect.
 */
package net.eltatra.doctor.dialog;

public class MenuItem2 {

	private String text;
	
	private MenuItemListener onClickListener;
	
	public MenuItem2(String text, MenuItemListener onClickListener) {
		this.text = text;
		this.onClickListener = onClickListener;
	}

	public MenuItemListener getOnClickListener() {
		return onClickListener;
	}

	public String getText() {
		return text;
	}

	public void setOnClickListener(MenuItemListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public static interface MenuItemListener {
		public void handleClick();
	}
}
