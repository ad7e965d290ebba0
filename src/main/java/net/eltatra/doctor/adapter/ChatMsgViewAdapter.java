package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Map;

import net.eltatra.doctor.entity.MessageEntity;
import net.eltatra.doctor.manager.MediaPlayerManager;

/**
 * The older chats' message list: the entries by message id, in the map's order, each drawing its own row. A row
 * shows its time when it is the first or comes five minutes or more after the one before.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final long TIME_GAP = 5 * 60 * 1000;

	private final Context context;
	private final Map<String, MessageEntity> entities;

	public ChatMsgViewAdapter(Context context, Map<String, MessageEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	public void addData(String messageId, MessageEntity entity) {
		entities.put(messageId, entity);
	}

	/** The entry of a message whose state changed, drawn again from the message as now stored. */
	public void cleanData(String messageId, MessageEntity entity) {
		entities.put(messageId, entity);
	}

	public void stopVoice() {
		MediaPlayerManager.getInstance().stop();
	}

	public int getCount() {
		return entities.size();
	}

	public MessageEntity getItem(int position) {
		return new ArrayList<MessageEntity>(entities.values()).get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MessageEntity entity = getItem(position);
		boolean showTime = position == 0 || entity.getMessage().getTime() - getItem(position - 1).getMessage().getTime() >= TIME_GAP;
		return entity.getConvertView(context, convertView, parent, showTime);
	}
}
