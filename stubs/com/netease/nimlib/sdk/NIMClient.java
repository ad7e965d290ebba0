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

    /** Whether pushes to the signed-in account show in the status bar when it is signed out (NimLocal.showPush). */
    public static void toggleNotification(boolean on) {
        if (on) {
            NimLocal.notificationsOff.remove(NimLocal.account);
        } else {
            NimLocal.notificationsOff.add(NimLocal.account);
        }
    }

    /** How pushes to the signed-in account show in the status bar when it is signed out (NimLocal.showPush). */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimLocal.statusBarConfigs.put(NimLocal.account, config);
    }
}
