/*
 * Adds a common-phrases tool that opens ExpressionVarietyActivity with request code 1. A static
 * notifier registered by the constructor puts the returned "expression" string into the chat input
 * box.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.list.ExpressionVarietyActivity;
import net.eltatra.doctor.utils.ViewUtils;

/**
 * 常用语表情
 */
public class UsefulExpressionsPlugin extends MessagePlugin {

    private Context mContext;
    /**
     * Static so the static notifier can use it; each new instance overwrites it.
     */
    private static PluginManager manager;

    public UsefulExpressionsPlugin(PluginManager manager) {
        super(manager);
        UsefulExpressionsPlugin.manager = manager;
        mContext = manager.getContext();
        // Skipped when containsNotifier already reports the shared notifier, so it is registered
        // once per manager.
        if (!manager.containsNotifier(notifier))
            manager.addResultChangedNotifier(notifier);
    }

    @Override
    protected int getEntranceBtnImg() {
        return R.drawable.chat_tool_paint;
    }

    @Override
    public void onEntranceClick() {
        // Request code 1 must match the check in the notifier; the context must be an Activity.
        Intent intent = new Intent(mContext, ExpressionVarietyActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 1);
    }

    @Override
    protected String getEntanceText() {
        return "常用语";
    }

    private static PluginManager.ResultChangedNotifier notifier = new PluginManager.ResultChangedNotifier() {

        // This runs for every result but only acts on request code 1. It closes the plugin box and
        // resets all plugins before looking at data.
        @Override
        public void notifyResultChanged(int requestCode, int resultCode, Intent data) {
            if (requestCode != 1)
                return;
            // The box is closed and plugins are reset even when data is null, e.g. after a cancel.
            ViewUtils.shutView(manager.getPluginbox());
            manager.resetAllPlugins();
            if (data != null) {
                String result = data.getStringExtra("expression");
                // Replaces any text already typed rather than appending to it.
                manager.getEditText().setText(result);
            }

        }
    };

    @Override
    protected void reset() {
    }
}
