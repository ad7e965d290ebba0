/*
 * Singleton map from session id to the DoodleView drawing it. register with null removes the
 * entry; onReceive forwards content to the board, or drops it when none is registered. The
 * concurrent map allows calls from other threads.
 */
package net.eltatra.doctor.activity.whiteborad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands the whiteboard data a session receives to the board drawing that session. */
public class GridItemViewHolder {

	private static final GridItemViewHolder instance = new GridItemViewHolder();
	private final Map<String, DoodleView> boards = new ConcurrentHashMap<String, DoodleView>();

	public static GridItemViewHolder getInstance() {
		return instance;
	}

	void register(String sessionId, DoodleView board) {
		if (board == null) {
			boards.remove(sessionId);
		} else {
			boards.put(sessionId, board);
		}
	}

	public void onReceive(String sessionId, String content) {
		DoodleView board = boards.get(sessionId);
		if (board != null) {
			board.onReceive(content);
		}
	}
}
