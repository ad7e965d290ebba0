/*
 * Saves an edited profile from user[0]. A header that is non-empty and lacks "http" is taken as a
 * local image, uploaded, and replaced by the returned remote address. The profile is sent to the
 * server only while connected and authenticated, and written to the local store only after the
 * server accepts it.
 */
package net.eltatra.doctor.task.local;

import android.text.TextUtils;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.UploadImageUtil;

public class UpdateUserTask extends BaseTask<User, Void, Boolean> {
	
	private UserDaoImpl profileDao = new UserDaoImpl();

	@Override
	protected Boolean _doInBackground(User... user) {
		if(user != null && user.length > 0) {
			boolean isLocalUpdate = false;
			boolean isNetUpdate = false;
			LogUtil.i("image====", "head:" + user[0].getHeader());
			try {
				if(!TextUtils.isEmpty(user[0].getHeader()) && !user[0].getHeader().contains("http")) {
					LogUtil.i("image====", "upload image -----");
					//先上传头像
					String remoteHeader = UploadImageUtil.uploadImage(user[0].getHeader()) ;
					// If the upload returns null, the local path stays in the header and is sent
					// as it is.
					if(remoteHeader != null) {
						user[0].setHeader(remoteHeader);
					}
				}
				
				if (ConnectionManager.getInstance().getConnection().isConnected() && ConnectionManager.getInstance().getConnection().isAuthenticated() ) {
					//再更新用户信息,连接远端数据库
					isNetUpdate = ConnectionManager.getInstance().getConnection().getUserProvider().updateUserInfo(user[0]);
					if(isNetUpdate) {
						//如果远端数据库更新成功,更新本地数据库
						isLocalUpdate = profileDao.insertFriend(user[0]);
					}
				}
			}catch(Exception ex) {
				ex.printStackTrace();
				return false;
			}
			// True only when both the server and the local update succeed; while offline both
			// flags stay false.
			return isLocalUpdate && isNetUpdate ? true : false;
		} else {
			return false;
		}
	}

}
