/*
 * Builds its list view in code and fills it from SessionDaoImpl with the latest 50 sessions. It
 * rebuilds the adapter on each Constance.ACTION_SESSION broadcast while the view exists. The
 * sessions field is shared by show() and the click listener, since a click looks up its session by
 * position in the list last loaded. Because of this, the field and the adapter must always be
 * replaced together. A click picks the activity by session type and passes the session's ids under
 * every extra name, and each screen reads the one it needs.
 */
package net.eltatra.doctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.eltatra.doctor.activity.message.BatchMessageChatActivity;
import net.eltatra.doctor.activity.message.ClinicRoomMessageActivity;
import net.eltatra.doctor.activity.message.GroupMessageChatActivity;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.activity.message.SystemMessageListActivity;
import net.eltatra.doctor.activity.message.UserMessageListActivity;
import net.eltatra.doctor.adapter.RecentChattingAdapter;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;

/**
 * The older home's message tab: the latest conversations, newest first, listed again on each "dp.itrigosun.session"
 * broadcast; a tap opens the conversation (a bulk message by its batch, a group by its id, anyone else by theirs).
 */
public class FragMessage extends BaseFragment {

	/**
	 * The list is created in onCreateView and is the fragment's whole view.
	 */
	private ListView list;
	/**
	 * These are the sessions behind the current adapter, so row p is sessions.get(p).
	 */
	private List<Session> sessions;

	private final BroadcastReceiver refresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Session session = sessions.get(position);
				// The type checks run in order. For example, a CLINIC_CHAT session opens
				// ClinicRoomMessageActivity, and any type not named here falls through to
				// UserMessageListActivity.
				Intent intent = new Intent(getActivity(), session.getSessionType() == SessionType.BATCHA_CHAT ? BatchMessageChatActivity.class
						: session.getSessionType() == SessionType.GROUP_CHAT ? GroupMessageChatActivity.class
						: session.getSessionType() == SessionType.CLINIC_CHAT ? ClinicRoomMessageActivity.class
						: session.getSessionType() == SessionType.SYSTEMMESSAGE ? SystemMessageListActivity.class
						: session.getSessionType() == SessionType.CHAT ? MessageChatActivity.class : UserMessageListActivity.class);
				// All four extras are set whatever the type. The batch extra gets the session
				// name, and the group, room and user extras all get the target id.
				intent.putExtra("batchId", session.getSessionName());
				intent.putExtra("groupId", session.getTargetId());
				intent.putExtra("roomId", session.getTargetId());
				intent.putExtra("user_id", session.getTargetId());
				startActivity(intent);
			}
		});
		// The list is filled before the receiver is registered, so the first list does not wait
		// for a broadcast.
		show();
		getActivity().registerReceiver(refresh, new IntentFilter(Constance.ACTION_SESSION));
		return list;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the registerReceiver in onCreateView.
		getActivity().unregisterReceiver(refresh);
	}

	private void show() {
		// Each call replaces the list rather than updating it in place. It runs on the calling
		// thread, which is the main thread for both onCreateView and the receiver.
		sessions = new SessionDaoImpl().getLatestSessions(50);
		list.setAdapter(new RecentChattingAdapter(sessions, getActivity()));
	}
}
