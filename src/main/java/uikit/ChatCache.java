package uikit;

/** The chat kit's state for the signed-in account: the account itself, until sign-out resets it. */
public class ChatCache {

    private static final ChatCache instance = new ChatCache();

    private String account;

    public static ChatCache getInstance() {
        return instance;
    }

    String getAccount() {
        return account;
    }

    void setAccount(String account) {
        this.account = account;
    }

    public void reset() {
        account = null;
    }
}
