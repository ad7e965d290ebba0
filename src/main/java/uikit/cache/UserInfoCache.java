package uikit.cache;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.util2.TaskExecutor;

/**
 * Names of accounts as the chat shows them: a friend's from the friends the app keeps on the device, anyone
 * else's from his profile on the app's server (the call a stranger's card makes), asked once and kept; the
 * lists that observe the cache are shown again when a name comes.
 */
public class UserInfoCache {

    private static final UserInfoCache instance = new UserInfoCache();

    private final UserFriendDao friendDao = new UserFriendDao();

    /** Names of accounts that are no friend; an account being asked for maps to null. */
    private final Map<String, String> names = new HashMap<>();

    private final Set<BaseAdapter> lists = Collections.newSetFromMap(new WeakHashMap<BaseAdapter, Boolean>());

    public static UserInfoCache getInstance() {
        return instance;
    }

    public void observe(BaseAdapter list) {
        lists.add(list);
    }

    /** The friend's nickname, else the real name, else the name the server gives, else the account itself. */
    public String getUserDisplayName(String account) {
        String name = friendDao.getNickName(account);
        if (TextUtils.isEmpty(name)) {
            name = friendDao.getUserName(account);
        }
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(account)) {
            name = names.containsKey(account) ? names.get(account) : ask(account);
        }
        return TextUtils.isEmpty(name) ? account : name;
    }

    private String ask(final String account) {
        names.put(account, null);
        PersonInfoTask task = new PersonInfoTask();
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
            @Override
            public void handle(User user) {
                if (user == null) {
                    names.remove(account);
                    return;
                }
                names.put(account, user.getRealName());
                for (BaseAdapter list : lists.toArray(new BaseAdapter[0])) {
                    list.notifyDataSetChanged();
                }
            }
        });
        TaskExecutor.execute(task, account);
        return null;
    }
}
