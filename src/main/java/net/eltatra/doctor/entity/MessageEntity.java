/*
 * Abstract base for chat message items: each subclass builds its own row view from a Message and
 * hands a Message back through getMessage.
 */
package net.eltatra.doctor.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.eltatra.d2p.doctor.beans.Message;

public abstract class MessageEntity {

	/**
	 * Shared by all subclasses; 20 * 1000 evaluates to 20000.
	 */
	protected static long TIME_OUT = 20 * 1000;

	/**
	 * Stores nothing from msg, so what getMessage returns depends on each subclass.
	 */
	public MessageEntity(Message msg) {
	}

	protected abstract View inflateView(Context context);

	public abstract View getConvertView(Context context, View convertView,
			ViewGroup parent, boolean isShowMe);

	public abstract Message getMessage();
}
