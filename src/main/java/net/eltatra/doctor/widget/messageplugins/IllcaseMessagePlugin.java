/*
 * Adds a case-record button to the chat tool panel that opens IllCaseSelectionActivity for a
 * result with request code 411, which IllcaseResultNotifier handles. The constructor overwrites a
 * static manager field that the notifier reads later. It registers the single shared notifier only
 * when this manager does not already hold it.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.content.Intent;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.IllCaseSelectionActivity;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.manager.IntentManager;

public class IllcaseMessagePlugin  extends MessagePlugin{
    
    static PluginManager manager;
    private static PluginManager.ResultChangedNotifier notifier = new IllcaseResultNotifier();

    public IllcaseMessagePlugin(PluginManager manager) {
        super(manager);
        IllcaseMessagePlugin.manager = manager;
        if (!manager.containsNotifier(notifier)) {
            manager.addResultChangedNotifier(notifier);
        }
    }
    
    @Override
    protected int getEntranceBtnImg() {
        return R.drawable.chat_tool_send_file;
    }

    @Override
    protected void reset() {
    }

    @Override
    public void onEntranceClick() {
        try {
            Intent intent = IntentManager.createIntent(manager.getContext(), IllCaseSelectionActivity.class);
            ((MessageChatActivity) manager.getContext()).startActivityForResult(intent, 411);
        } catch (Exception e) {
            // No user checks are made here, and this toast appears only when starting the activity
            // throws, for example when the context is not a MessageChatActivity.
            Toast.makeText(manager.getContext(), "群不能引用病历", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected String getEntanceText() {
        return "病历";
    }

}
