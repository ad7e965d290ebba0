package net.eltatra.doctor.session.model;

/** The total of unread messages in the recent conversations, as the messages tab last counted it. */
public class UnreadNumManager {

    private static final UnreadNumManager instance = new UnreadNumManager();

    private int sessionUnreadNum;

    public static UnreadNumManager getInstance() {
        return instance;
    }

    public int getSessionUnreadNum() {
        return sessionUnreadNum;
    }

    public void updateSessionUnreadNum(int sessionUnreadNum) {
        this.sessionUnreadNum = sessionUnreadNum;
    }
}
