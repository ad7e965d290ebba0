/*
 * Logs the user in on the shared connection. Runs are serialised on SYNC_OBJECT and guarded by a
 * static in-progress flag. Steps run in order: report ALREADY_LOGIN if already connected and
 * authenticated, connect if needed, authenticate if needed, then set up the session. Setup takes
 * the account name from the connection's user string, stores it and the password, reloads the
 * database connection and fetches the profile. It then records the user type, stores the profile
 * locally and copies type and nickname into ApplicationConfig. Failures in connect and login map
 * to their own status values; anything else gives OTHER_ERROR.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.config.ApplicationConfig;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.DbConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.LogUtil;

public class LoginTask extends BaseTask<String, Void, LoginTask.LoginStatus> {
    /**
     * Static, so it is shared by every LoginTask; the finally block clears it on every exit,
     * including the early returns.
     */
    private static boolean isLogin = false;

    @Override
    protected LoginStatus _doInBackground(String... params) {
        synchronized(SYNC_OBJECT){
            try{
                // Expects exactly two params, account then password; any other shape, or a login
                // already flagged as running, returns OTHER_ERROR.
                if (params != null && params.length == 2 && !isLogin) {
                    isLogin = true;
                    logger.debug("登录正在进行...");
                    // Both checks must pass to skip the login; a connected but unauthenticated
                    // session goes on to login below.
                    if (ConnectionManager.getInstance().getConnection().isConnected() && ConnectionManager.getInstance().getConnection().isAuthenticated()) {
                        return LoginStatus.ALREADY_LOGIN;
                    }
                    try {
                        if (!ConnectionManager.getInstance().getConnection().isConnected()) {
                            ConnectionManager.getInstance().getConnection().connect();
                        }
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                        return LoginStatus.CONNECTION_ERROR;
                    }
                    try {
                        if (!ConnectionManager.getInstance().getConnection().isAuthenticated()) {
                            ConnectionManager.getInstance().getConnection().login(params[0], params[1]);
                        }
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                        return LoginStatus.AUTHENTICATE_ERROR;
                    }

                    String username = ConnectionManager.getInstance().getConnection().getUser();
                    // Keeps the part before "@", e.g. "12345@server/res" becomes "12345"; a name
                    // without "@" gives indexOf -1, substring throws, and the result is
                    // OTHER_ERROR.
                    username = username.substring(0, username.indexOf("@"));
                    AppUtils.getInstance().setCurrentUser(username);
                    AppUtils.getInstance().setCurrentPwd(params[1]);
                    // Runs after the current user and password are stored.
                    DbConnectionManager.getInstance().reload();
                    User user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(AppUtils.getInstance().getCurrentUser());
                    LogUtil.i("User==", "user.toString():" + user.toString());
                    // Type 1 is stored as "doctor"; every other value is stored as "patient".
                    if(user.getUserType()==1){
                        AppUtils.getInstance().setUserType("doctor");
                    }else{
                        AppUtils.getInstance().setUserType("patient");
                    }
                    UserDaoImpl userDao = new UserDaoImpl();

                    // The logged-in user's own profile is written through insertFriend.
                    userDao.insertFriend(user);
                    LogUtil.i("login===", "insert==========");
                    ApplicationConfig.USERTYPE = user.getUserType();
                    ApplicationConfig.USERTNAME = user.getNickname();
                    return LoginStatus.SUCCESS;
                }
            }catch(Exception e){
                logger.error("登录过程中发生错误", e);
            }finally{
                isLogin = false;
            }
            return LoginStatus.OTHER_ERROR;
        }
    }

    /**
     * Fixed status values with a numeric code and a user-facing message: SUCCESS is 200,
     * AUTHENTICATE_ERROR 201, and the other three all use 202, so only their identity or message
     * tells them apart.
     */
    public static class LoginStatus{

        public static LoginStatus SUCCESS = new LoginStatus(200, "登录成功");
        public static LoginStatus AUTHENTICATE_ERROR = new LoginStatus(201, "用户名或密码错误");
        public static LoginStatus CONNECTION_ERROR = new LoginStatus(202, "连接服务器失败");
        public static LoginStatus OTHER_ERROR = new LoginStatus(202, "系统繁忙，请稍后重试");
        public static LoginStatus ALREADY_LOGIN = new LoginStatus(202, "已经登录过");

        private LoginStatus(int code, String message) {
            this.code = code;
            this.message = message;
        }

        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
