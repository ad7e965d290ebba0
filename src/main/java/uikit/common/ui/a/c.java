package uikit.common.ui.a;

import uikit.common.ui.dialog.ProgressDialogUtil;

/** The progress dialog helper under the short name some callers use. */
public class c extends ProgressDialogUtil {
}
