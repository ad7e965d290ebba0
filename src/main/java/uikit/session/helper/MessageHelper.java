/*
 * Keeps one process-wide list of observers for the clear-history event and calls each with the
 * cleared session's id. A screen registers an observer while it is open and removes that same
 * observer when it closes.
 */
package uikit.session.helper;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/** Tells the open message screens that a session's history was cleared. */
public class MessageHelper {

    private static final MessageHelper instance = new MessageHelper();

    private final List<Observer<String>> clearObservers = new ArrayList<>();

    public static MessageHelper getInstance() {
        return instance;
    }

    public void observeClearMessages(Observer<String> observer, boolean register) {
        if (register) {
            clearObservers.add(observer);
        } else {
            clearObservers.remove(observer);
        }
    }

    public void notifyClearMessages(String sessionId) {
        // Walking a copy lets an observer unregister itself inside onEvent without breaking the
        // iteration over the live list.
        for (Observer<String> observer : new ArrayList<>(clearObservers)) {
            observer.onEvent(sessionId);
        }
    }
}
