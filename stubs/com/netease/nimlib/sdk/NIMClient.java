package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase NIM SDK: its entry point. Each service is one object per process; all of
 * them share the in-process state in {@link NimLocal}.
 */
public class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName(), e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }

    /** There is no status bar notification here: the setting is accepted and has no effect. */
    public static void toggleNotification(boolean on) {
    }

    /** There is no status bar notification here: the setting is accepted and has no effect. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
