/*
 * Deletes a friend by account id in two steps: the local friend DAO first, then the NIM friend
 * service. The Boolean result reflects only the local delete.
 */
package net.eltatra.doctor.request;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;

public class DeleteFriendTask extends TaskCallbacks<String, Void, Boolean> {

	private Context mContext;
	private UserDao doctorDao;
	public DeleteFriendTask(Context context) {
		mContext = context;
		doctorDao = new UserFriendDao();
	}

	@Override
	protected Boolean _doInBackground(String... params) {
		boolean isDelete = doctorDao.deleteFriend(params[0]);
		if(isDelete){
			// This line is reached only when the local row was removed. The remote call is
			// asynchronous, so its outcome, reported to the callbacks below, cannot change the
			// value returned.
			NIMClient.getService(FriendService.class).deleteFriend(params[0]).setCallback(new RequestCallback<Void>() {
				
				@Override
				public void onSuccess(Void result) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFailed(int code) {
					Log.e("DoctorDeBug_删除好友是否成功", code+"");
				}
				
				@Override
				public void onException(Throwable exception) {
					Log.e("DoctorDeBug_删除好友是否成功 异常", exception.toString());
				}
			});
		}
		return isDelete;
	}
}
