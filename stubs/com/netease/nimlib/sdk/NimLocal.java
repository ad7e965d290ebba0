package com.netease.nimlib.sdk;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.eltatra.doctor.config.ServerSetting;

/**
 * Stand-in for the NetEase NIM SDK: the state that its cloud would keep, here kept in the process for
 * every account signed in from it (messages, system messages, friends, teams, observers).
 * Changes are made and observers called on the main looper, as the SDK's callbacks come.
 */
public final class NimLocal {

    /** The account signed in now, or null. */
    public static String account;

    public static final Map<String, List<IMMessage>> messages = new HashMap<>();
    public static final Map<String, List<SystemMessage>> systemMessages = new HashMap<>();
    public static final Map<String, List<CustomNotification>> offlineNotifications = new HashMap<>();
    public static final Map<String, List<String>> friends = new HashMap<>();
    public static final Map<String, Team> teams = new LinkedHashMap<>();
    public static final Map<String, Set<String>> teamMembers = new HashMap<>();

    public static final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    public static final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
    public static final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    public static final List<Observer<CustomNotification>> notificationObservers = new ArrayList<>();

    /** The type of the client that signed in elsewhere when an account was last kicked out here (see kick). */
    public static int kickedClientType;
    /** The status bar settings that each account's app gave at its sign-in here, and the accounts that turned them off. */
    public static final Map<String, StatusBarNotificationConfig> statusBarConfigs = new HashMap<>();
    public static final Set<String> notificationsOff = new HashSet<>();
    private static int lastNotificationId;

    private NimLocal() {
    }

    /** Forgets every account's state and observer, so that each test starts with an empty cloud. */
    public static void clear() {
        account = null;
        kickedClientType = 0;
        for (Map<?, ?> map : Arrays.asList(messages, systemMessages, offlineNotifications, friends, teams, teamMembers,
                statusBarConfigs)) {
            map.clear();
        }
        for (List<?> list : Arrays.asList(statusObservers, messageObservers, recentObservers, notificationObservers)) {
            list.clear();
        }
        notificationsOff.clear();
    }

    public static <T> List<T> listOf(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    public static Set<String> members(String teamId) {
        Set<String> set = teamMembers.get(teamId);
        if (set == null) {
            set = new HashSet<>();
            teamMembers.put(teamId, set);
        }
        return set;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public static <T> void emit(List<Observer<T>> observers, final T event) {
        for (final Observer<T> observer : new ArrayList<>(observers)) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(event);
                }
            });
        }
    }

    /**
     * The NIM server signs the account out, as when it signs in on a client of the given type elsewhere (16 web,
     * 4 PC, 32 server, other: mobile): if it is signed in here, it is no longer, and the status observers hear
     * KICKOUT. The replacement server in this process raises it (backend.Nim).
     */
    public static void kick(final String accid, final int clientType) {
        post(new Runnable() {
            @Override
            public void run() {
                if (accid != null && accid.equals(account)) {
                    kickedClientType = clientType;
                    account = null;
                    emit(statusObservers, StatusCode.KICKOUT);
                }
            }
        });
    }

    /**
     * A system notice that the app's server sends (backend.Nim, in this process): kept unread by the receiver in its
     * System session with the account the notice is from, the server's JSON as its push content.
     */
    public static void systemNotice(String from, final String to, String text, String json) {
        IMMessage notice = new IMMessage(null, to, SessionTypeEnum.System, MsgTypeEnum.text, text, null);
        notice.setFromAccount(from);
        notice.setPushContent(json);
        final IMMessage received = notice.receivedIn(from, null);
        post(new Runnable() {
            @Override
            public void run() {
                NIMClient.getService(MsgService.class).keep(to, received);
            }
        });
    }

    /**
     * A push to an account that is not signed in now: if its app turned notifications on at its sign-in here, the
     * text shows in the status bar, titled with the app's name, and a tap opens the config's entrance screen.
     */
    public static void showPush(String to, String text) {
        StatusBarNotificationConfig config = statusBarConfigs.get(to);
        if (config == null || config.notificationEntrance == null || notificationsOff.contains(to)) {
            return;
        }
        Application app = ActivityThread.currentApplication();
        CharSequence title = app.getApplicationInfo().loadLabel(app.getPackageManager());
        Intent entrance = new Intent(app, config.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(app);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("nim", title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, "nim");
        }
        builder.setSmallIcon(config.notificationSmallIconId).setContentTitle(title).setContentText(text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(app, 0, entrance, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(++lastNotificationId, builder.build());
    }

    /**
     * Asks the replacement server whether it issued this token to this account
     * (GET {server}/nim/checkToken?accid=..&token=.., answering true or false). No server set: false.
     */
    public static boolean checkToken(String accid, String token) throws IOException {
        String base = ServerSetting.get();
        if (base == null || accid == null || token == null) {
            return false;
        }
        URL url = new URL(base + "/nim/checkToken?accid=" + URLEncoder.encode(accid, "UTF-8")
                + "&token=" + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            return "true".equals(String.valueOf(reader.readLine()).trim());
        } finally {
            connection.disconnect();
        }
    }

    public static <T> Call<T> done(T result) {
        Call<T> call = new Call<>();
        call.finish(ResponseCode.RES_SUCCESS, result, null);
        return call;
    }

    public static <T> Call<T> failed(int code) {
        Call<T> call = new Call<>();
        call.finish(code, null, null);
        return call;
    }

    /** The answer of one call: whichever of the answer and the callback comes second posts the callback. */
    public static final class Call<T> implements AbortableFuture<T> {

        private RequestCallback<T> callback;
        private boolean finished;
        private int code;
        private T result;
        private Throwable exception;

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (finished) {
                deliver();
            }
        }

        public synchronized void finish(int code, T result, Throwable exception) {
            this.code = code;
            this.result = result;
            this.exception = exception;
            finished = true;
            if (callback != null) {
                deliver();
            }
        }

        private void deliver() {
            final RequestCallback<T> to = callback;
            post(new Runnable() {
                @Override
                public void run() {
                    if (exception != null) {
                        to.onException(exception);
                    } else if (code == ResponseCode.RES_SUCCESS) {
                        to.onSuccess(result);
                    } else {
                        to.onFailed(code);
                    }
                }
            });
        }
    }
}
