/*
 * Checks whether the shared XMPP connection from ConnectionManager is both connected and
 * authenticated. When it is, the task returns an empty HashMap. Otherwise it returns null, and if
 * the check throws, it also logs a warning.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.List;

import net.eltatra.d2p.doctor.beans.RegistStatus;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

import org.jivesoftware.smack.XMPPConnection;

public class RegistStatusCheckTask extends BaseTask<List<String>, Void, HashMap<String, RegistStatus>>{

	/**
	 * Logger bound to the runtime class. It is used only for the warning when the connection check
	 * throws.
	 */
	private CommonsLog logger = CommonsLog.getLog(this.getClass());
    @Override
    protected HashMap<String, RegistStatus> _doInBackground(List<String>... params) {
        HashMap<String, RegistStatus> resultMap = null;
        try{
            XMPPConnection connection = ConnectionManager.getInstance().getConnection();
            if(connection.isConnected() && connection.isAuthenticated()){
        		resultMap = new HashMap<String, RegistStatus>();
            }
        }catch (Exception e){
            logger.warning("获取注册状态失败", e);
        }
        return resultMap;
    }

}
