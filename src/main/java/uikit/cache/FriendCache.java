package uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.List;

/** The friends of the signed-in account, read from the list that NIM keeps on the device. */
public class FriendCache {

    private static final FriendCache instance = new FriendCache();

    public static FriendCache getInstance() {
        return instance;
    }

    /** A new list each time, which the caller may change. */
    public List<String> getMyFriendAccounts() {
        return NIMClient.getService(FriendService.class).getFriendAccounts();
    }
}
