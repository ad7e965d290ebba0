/*
 * Builds a two-button confirmation dialog but does not show it, so the caller decides when to call
 * show().
 */
package uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Dialogs the caller shows. */
public class DialogMaker {

    public interface OkCancelCallback {
        void doOkAction();

        void doCancelAction();
    }

    /**
     * The callback must not be null, because each button calls it. Cancelling the dialog without a
     * button, which is possible only when cancelable is true, reaches neither of its methods.
     */
    public static AlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message, boolean cancelable,
                                                   final OkCancelCallback callback) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.doOkAction();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.doCancelAction();
                    }
                }).create();
    }
}
