package uikit.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** The one progress dialog the chat kit's callers show while they wait. */
public class ProgressDialogUtil {

    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        dialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    public static void dismissProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
