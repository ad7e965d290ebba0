package uikit.cache;

import android.text.TextUtils;

import net.eltatra.doctor.dao2.UserFriendDao;

/** Names of accounts as the chat shows them, from the friends the app keeps on the device. */
public class UserInfoCache {

    private static final UserInfoCache instance = new UserInfoCache();

    private final UserFriendDao friendDao = new UserFriendDao();

    public static UserInfoCache getInstance() {
        return instance;
    }

    /** The friend's nickname, else the real name, else the account itself. */
    public String getUserDisplayName(String account) {
        String name = friendDao.getNickName(account);
        if (TextUtils.isEmpty(name)) {
            name = friendDao.getUserName(account);
        }
        return TextUtils.isEmpty(name) ? account : name;
    }
}
