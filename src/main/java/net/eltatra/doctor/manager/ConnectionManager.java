/*
 * Holds the app's one shared XMPP connection and the manager that owns it, and runs the work
 * around login. getInstance builds both on first use through the private constructor and
 * buildConnection, and builds them again whenever the static connection has been cleared, as
 * closeConnection does. A connection listener turns Smack lifecycle events into ordered broadcasts
 * for the rest of the app. A session is expected to run in order: beforeConnect registers the
 * message, roster, invitation and group handlers, then login runs, then afterLogin broadcasts
 * success and starts follow-up server tasks; manualReconnect runs that whole sequence itself when
 * the connection is not authenticated.
 */
package net.eltatra.doctor.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.provider.GroupProvider;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.doctor.config.ApplicationConfig;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.GroupInfoDao;
import net.eltatra.doctor.dao.GroupMemberDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.GroupMemberDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.listener.DefaultInvitationListener;
import net.eltatra.doctor.listener.DefaultRosterListener;
import net.eltatra.doctor.listener.GroupMessageListeners;
import net.eltatra.doctor.service.MessageService;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.BPCheckTask;
import net.eltatra.doctor.task.network.LoginTask;
import net.eltatra.doctor.task.network.UploadLoginTrackingTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.CommonsLog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.InvitationListener;

public class ConnectionManager {

    private static CommonsLog logger = CommonsLog.getLog(ConnectionManager.class);
    private Context context;
    /**
     * Shared by every instance. buildConnection sets it, and closeConnection clears it to null
     * once disconnect succeeds, so the next getInstance call builds a new one.
     */
    private static XMPPConnection connection = null;

    /**
     * Volatile so the double-checked read in getInstance sees a fully built manager.
     */
    private volatile static ConnectionManager connectionManager = null;
    /**
     * Replaced each time the constructor runs; beforeConnect registers it on the group provider.
     */
    private static InvitationListener invitationListener = null;

    /**
     * Double-checked creation that also reacts to a missing connection: if either the manager or
     * the static connection is null, a new manager is built under the class lock, and its
     * constructor builds the connection. For example, after closeConnection has nulled the
     * connection, the next call returns a fresh manager holding a fresh XMPPConnection that has
     * not yet connected.
     */
    public static ConnectionManager getInstance() {
        if (connectionManager == null || connection == null) {
            synchronized (ConnectionManager.class) {
                if (connectionManager == null || connection == null) {
                    connectionManager = new ConnectionManager();
                }
            }
        }

        return connectionManager;
    }

    /**
     * Builds the connection only when none exists. It then takes the application context, which
     * every broadcast in this class uses, and creates the invitation listener from it.
     */
    private ConnectionManager() {
        if (connection == null) {
            buildConnection();
        }
        this.context = AppUtils.getInstance().getApplication();
        invitationListener = new DefaultInvitationListener(context);

    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or still connecting.
     * The mobile entry can be absent, so its state falls back to null, which matches neither state
     * and moves the check on to Wi-Fi.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State g = mobile != null ? mobile.getState() : null;
        NetworkInfo.State w = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        boolean canConnect = false;

        if (g == NetworkInfo.State.CONNECTED || g == NetworkInfo.State.CONNECTING) {
            canConnect = true;
        } else if (w == NetworkInfo.State.CONNECTED || w == NetworkInfo.State.CONNECTING) {
            canConnect = true;
        }
        return canConnect;
    }

    /**
     * Maps Smack lifecycle callbacks to ordered broadcasts on the stored context. An error close,
     * a normal close and a failed reconnect all send CONNECTION_FAILED, a pending retry sends
     * CONNECTION_LINKING, and a successful reconnect sends CONNECTION_SUCCESS.
     */
    private void addConnectionListener(final XMPPConnection connection) {
        connection.addConnectionListener(new ConnectionListener() {
            public void connectionClosedOnError(Exception e) {
                logger.debug("connection closed on error");
                Intent intent = new Intent(Actions.CONNECTION_FAILED);
                context.sendOrderedBroadcast(intent, null);
            }

            public void connectionClosed() {
                if (ConnectionManager.getInstance().getConnection() != null) {
                    logger.debug("connection was closed normally");
                    Intent intent = new Intent(Actions.CONNECTION_FAILED);
                    context.sendOrderedBroadcast(intent, null);
                }
            }

            public void reconnectingIn(int seconds) {
                logger.debug("connection will retry in " + seconds + " seconds");
                Intent intent = new Intent(Actions.CONNECTION_LINKING);
                context.sendOrderedBroadcast(intent, null);
            }

            public void reconnectionFailed(Exception e) {
                logger.debug("connection reconnect failed");
                Intent intent = new Intent(Actions.CONNECTION_FAILED);
                context.sendOrderedBroadcast(intent, null);
            }

            public void reconnectionSuccessful() {
                logger.debug("connection reconnect successful");
                Intent intent = new Intent(Actions.CONNECTION_SUCCESS);
                context.sendOrderedBroadcast(intent, null);
            }
        });
    }

    /**
     * Logs the XML of every packet received and sent, tagged with the connection's hash code so
     * that output from different connections can be told apart. Both listeners are added with a
     * null filter, so every packet passes.
     */
    public void addDebuggerListener(final XMPPConnection connection) {

        //monitor any receive messages
        PacketListener revListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                String log = " RCV PKT (" + connection.hashCode() + "): " + packet.toXML();
                logger.info(log);
            }
        };

        //monitor any sent messages
        PacketListener sendListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                String log = " SEND PKT (" + connection.hashCode() + "): " + packet.toXML();
                logger.info(log);
            }
        };

        connection.addPacketListener(revListener, null);
        connection.addPacketSendingListener(sendListener, null);
    }

    /**
     * Sets up a plain connection with compression, SASL and transport security all disabled and
     * Smack's automatic reconnection turned on. The lifecycle listener is attached before anything
     * connects, so no event is missed. Packet logging is added only when ApplicationConfig reports
     * debug mode.
     */
    private synchronized void buildConnection() {
        ConnectionConfiguration config = new ConnectionConfiguration(ApplicationConfig.getServer(), ApplicationConfig.getPort());
        config.setCompressionEnabled(false);
        config.setSASLAuthenticationEnabled(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(true); // 允许重连
        connection = new XMPPConnection(config);
        addConnectionListener(connection);
        if (ApplicationConfig.isDebug()) {
            addDebuggerListener(connection);
        }
    }

    public synchronized XMPPConnection getConnection() {
        return connection;
    }

    /**
     * Returns false, rather than throwing, when no connection exists.
     */
    public boolean isConnected() {
        return connection != null ? connection.isConnected() : false;
    }

    /**
     * Registers the app's handlers on the connection that getInstance returns: a new-ill-case
     * listener that only broadcasts ILLCASE_NEW_CHANGE, the text, ID-card, audio and image group
     * message listeners, the roster listener, the invitation listener and a group-joined listener.
     * MessageService then adds its own receive handlers. Each call registers all of these again.
     */
    public void beforeConnect() {
        final GroupInfoDao dao = new GroupInfoDaoImpl();
        final GroupMemberDao memberDao = new GroupMemberDaoImpl();
        getInstance().getConnection().getIllCaseProvider().addNewIllCaseListener(new IllCaseProvider.NewIllCaseListener() {
            @Override
            public void process(String dpnumber, String guid) {
                logger.debug("illcase new  receive" + dpnumber + " :" + guid);
                context.sendBroadcast(new Intent(Actions.ILLCASE_NEW_CHANGE));
            }
        });

        getInstance().getConnection().getGroupProvider().addMessageListener("", GroupMessageListeners.getTextMessageListener(context));
        getInstance().getConnection().getGroupProvider().addIdCardMessageListener("", GroupMessageListeners.getIdCardMessageListener(context));
        getInstance().getConnection().getGroupProvider().addAudioMessageListener("", GroupMessageListeners.getAudioMessageListener(context));
        getInstance().getConnection().getGroupProvider().addImageMessageListener("", GroupMessageListeners.getImageMessageListener(context));

        getInstance().getConnection().getRoster().addRosterListener(DefaultRosterListener.getInstance(context));

        getInstance().getConnection().getGroupProvider().addInvationListener(invitationListener);

        getInstance().getConnection().getGroupProvider().addGroupJoinedListener(new GroupProvider.GroupJoinedListener() {
            @Override
            public void process(ChatGroup chatGroup) {
                // Stores the group, fetches its member list from the server and bulk-inserts the
                // member numbers. It then checks each member against the local user table: known
                // members are skipped, and for the others the profile is fetched and inserted as a
                // friend. An exception is only printed and ends the loop, so members after a
                // failing one are not added in that pass.
                try {
                    logger.debug("group joined:" + chatGroup.getGroupName());
                    dao.createGroup(chatGroup);
                    UserDaoImpl userDao = new UserDaoImpl();
                    List<String> listMembers = ConnectionManager.getInstance().getConnection().getGroupProvider().getGroupMembers(chatGroup.getGroupId());
                    memberDao.burkInsert(listMembers, chatGroup.getGroupId());
                    User user;
                    int size = listMembers.size();
                    for (int k = 0; k < size; k++) {
                        user = new User();
                        user.setDpNumber(listMembers.get(k));
                        if (!userDao.existUser(user)) {
                            user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(user.getDpNumber());
                            userDao.insertFriend(user);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        MessageService mess = new MessageService();
        mess.addReceiveHandlers();

    }

    /**
     * Does nothing when the connection is already authenticated, and reads the static connection
     * directly, so a connection must exist. Otherwise it registers handlers through beforeConnect,
     * then logs in asynchronously with the stored user and password. afterLogin runs only when
     * LoginTask reports SUCCESS; other statuses are ignored here.
     */
    public void manualReconnect() {
        if (!connection.isAuthenticated()) {
            logger.debug("执行登录流程...");
            beforeConnect();
            LoginTask loginTask = new LoginTask();
            loginTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<LoginTask.LoginStatus>() {
                @Override
                public void handle(LoginTask.LoginStatus result) {
                    if (result == LoginTask.LoginStatus.SUCCESS) {
                        afterLogin();
                    }
                }
            });
            loginTask.execute(AppUtils.getInstance().getCurrentUser(), AppUtils.getInstance().getCurrentPwd());
            logger.debug("正在重新登录...");

        }
    }

    /**
     * Broadcasts CONNECTION_SUCCESS first. Only when the current user is non-null and non-empty
     * does it start two background tasks: a blood-pressure feature check, and an upload of login
     * tracking data built from the user, the serial number and the condition code.
     */
    public void afterLogin() {
        logger.info("登录成功，后续处理工作正在进行中...");
        Intent intent = new Intent(Actions.CONNECTION_SUCCESS);
        context.sendOrderedBroadcast(intent, null);
        if (AppUtils.getInstance().getCurrentUser() != null && !"".equals(AppUtils.getInstance().getCurrentUser())) {
            BPCheckTask task = new BPCheckTask();
            task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
                @Override
                public void handle(String result) {
                    // The state defaults to no, and only a non-null result that contains yes turns
                    // it on. For example, a null result, or one without yes, sets BP_VERSION to
                    // false and broadcasts state no. The global flag is set before the broadcast,
                    // so receivers read a matching value.
                    String state = "no";
                    ApplicationConfig.BP_VERSION = false;
                    if (result != null && result.contains("yes")) {
                        state = "yes";
                        ApplicationConfig.BP_VERSION = true;
                    }
                    Intent intent = new Intent(Constance.ACTION_BLOOD_PRESSURE);
                    intent.putExtra("state", state);
                    AppUtils.getInstance().getApplication().sendBroadcast(intent);
                }
            });
            AsyncTaskUtils.execute(task, AppUtils.getInstance().getCurrentUser());

            UploadLoginTrackingTask ultTask = new UploadLoginTrackingTask();
            UploadLoginTrackingTask.UploadLoginTrackingArg ultArgs = new UploadLoginTrackingTask.UploadLoginTrackingArg(AppUtils.getInstance().getCurrentUser(), AppUtils.getInstance().getSerialNumber(), AppUtils.getInstance().getConditionCode());
            AsyncTaskUtils.execute(ultTask, ultArgs);
        }
    }

    /**
     * Disconnects on a new thread so the caller is not blocked while the connection is torn down.
     * The static field is cleared only after disconnect returns normally; if it throws, the error
     * is logged and the old connection stays in place.
     */
    public void closeConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    try {
                        connection.disconnect();
                        connection = null;
                    } catch (Exception e) {
                        logger.error("断开连接发生错误", e);
                    }
                }
            }
        }).start();
    }
}
