/*
 * Logs out by clearing the chat account cache, calling LoginManager.logout, clearing AppContext,
 * then resetting the shared ChatCache.
 */
package net.eltatra.doctor.state;

import net.eltatra.doctor.application.AppContext;
import uikit.ChatAccountHolder;
import uikit.ChatCache;

public class LogoutHelper {
	public static void logout() {
        // 清理缓存
        ChatAccountHolder.clearCache();
        LoginManager.logout();
        AppContext.clear();
        ChatCache.getInstance().reset();
    }
}
