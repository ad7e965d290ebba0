/*
 * Adds an add-number button to the chat tool panel. When the current user and the chat target pass
 * its checks, the button opens AddNumActivity for a result with request code 611. The constructor
 * stores the manager in a static field that AddNumResultNotifier later reads for the target, group
 * and context, so the manager of the most recently constructed plugin is the one used. A single
 * static notifier instance is shared by all plugins of this class.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.content.Intent;
import android.widget.Toast;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.activity.settings.AddNumActivity;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;

public class AddNumMessagePlugin extends MessagePlugin {
    
    static PluginManager manager;
    private static PluginManager.ResultChangedNotifier notifier = new AddNumResultNotifier();

    public AddNumMessagePlugin(PluginManager manager) {
        super(manager);
        AddNumMessagePlugin.manager = manager;
        // The check means a given manager gets the shared static notifier only once, even if this
        // plugin is constructed again on it.
        if (!manager.containsNotifier(notifier)) {
            manager.addResultChangedNotifier(notifier);
        }
    }
    
    @Override
    protected int getEntranceBtnImg() {
        return R.drawable.add_number;
    }

    @Override
    protected void reset() {
    }

    @Override
    public void onEntranceClick() {
        try {
            UserDaoImpl userDao = new UserDaoImpl();
            // The current user is looked up through the friend table, and if no record comes back
            // the click does nothing and shows no toast.
            User user = userDao.getFriendById(AppUtils.getInstance().getCurrentUser());
            if (user != null) {
                // Three nested checks each end in their own toast: the user type must be 1, the
                // status must be 2, and the target must exist with user type 2. Only when all of
                // them pass is the activity started.
                if (user.getUserType() == 1) {
                    if (user.getStatus() == 2) {
                        User targetPerson = userDao.getFriendById(manager.getTarget());
                        if (targetPerson != null && targetPerson.getUserType() == 2) {
                            Intent intent = IntentManager.createIntent(manager.getContext(), AddNumActivity.class);

                            // The userId extra and request code 611 must match what
                            // AddNumResultNotifier checks when the result returns.
                            intent.putExtra("userId", manager.getTarget());
                            ((MessageChatActivity) manager.getContext()).startActivityForResult(intent, 611);
                        } else {
                            Toast.makeText(manager.getContext(), "医生只能给用户加号!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(manager.getContext(), "您还未进行认证,请先进行认证!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(manager.getContext(), "只有医生可以进行加诊操作..", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception in the block ends here with this same long toast, including a
            // ClassCastException when the context is not a MessageChatActivity.
            Toast.makeText(manager.getContext(), "群不能进行加号", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected String getEntanceText() {
        return "加号";
    }   

}
