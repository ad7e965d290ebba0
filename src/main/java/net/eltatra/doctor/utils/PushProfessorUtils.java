/*
 * Looks up a user by id in a background task, then either opens their profile page or shows a
 * not-found toast. openProfessor shows a progress dialog before the task runs. On completion it
 * fills a Bundle for FriendsInfoActivity with the profile fields, defaults for missing properties
 * and a friend flag taken from the local friend table, then dismisses the dialog and starts the
 * activity. Nothing happens if the context is null or the id is null or empty.
 */
package net.eltatra.doctor.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetUserInfoTask;

public class PushProfessorUtils {

	public static void openProfessor(final Context context, String professorId) {

		if (context != null && professorId != null && !professorId.equals("")) {
			// The dialog is final so that both handlers share it: it is shown before execution and
			// dismissed in either result branch.
			final ProgressDialog progressDialog = new CustomProgressDialog(context, "正在查找...");
			GetUserInfoTask getUserTask = new GetUserInfoTask();
			getUserTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

				@Override
				public void handle() {

					progressDialog.show();
				}
			});
			getUserTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {

				@Override
				public void handle(User result) {

					Intent intent = IntentManager.createIntent(context, FriendsInfoActivity.class);
					Bundle bundle = new Bundle();
					if (result != null) {
						bundle.putInt("isNull", Constance.TYPE_NOTNULL);
						bundle.putInt("gender", result.getGender());
						// Falls back to the dp number when the real name is null or blank.
						bundle.putString("realName", net.eltatra.d2p.doctor.utils.StringUtils.isNullOrBlank(result.getRealName()) ? result.getDpNumber() : result.getRealName());
						bundle.putInt("userTpye", result.getUserType());
						bundle.putString("userId", result.getDpNumber());
						// Missing properties get display defaults: unknown department and
						// hospital, "other" as title, a placeholder intro, and an undisclosed
						// marital status.
						bundle.putString("office", result.getProperties().get("department") == null ? "未知 " : result.getProperties().get("department"));
						bundle.putString("hospital", result.getProperties().get("hospital") == null ? "未知 " : result.getProperties().get("hospital"));
						bundle.putString("header", result.getHeader() == null ? null : result.getHeader());
						bundle.putString("profession", result.getProperties().get("title") == null ? "其它" : result.getProperties().get("title"));
						bundle.putString("remark", result.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : result.getProperties().get("goodat"));
						bundle.putLong("birthday", result.getBirthday());
						bundle.putInt("location", result.getLocation());
						bundle.putInt("status", result.getStatus());
						bundle.putString("maritalStatus", result.getProperties().get("maritalStatus") == null ? "保密" : result.getProperties().get("maritalStatus"));

						// add_or_no is 1 only for a local friend whose relation is 3; a missing
						// friend or any other relation gives 2.
						UserDaoImpl friendDao = new UserDaoImpl();
						User localFriend = friendDao.getFriendById(result.getDpNumber());
						if (localFriend == null) {
							bundle.putInt("add_or_no", 2);
						} else {
							if (localFriend.getRelation() == 3) {
								bundle.putInt("add_or_no", 1);
							} else {
								bundle.putInt("add_or_no", 2);
							}
						}
						// Any failure while dismissing the dialog is only logged, so the profile
						// screen still opens.
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The context is cast to Activity to start the screen, so callers must
						// pass an Activity context.
						intent.putExtras(bundle);
						((Activity) context).startActivity(intent);
					} else {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(context, "该用户不存在", Toast.LENGTH_LONG).show();
					}
				}

			});
			// The professor id is the task's only argument; the result arrives in the post-execute
			// handler above.
			getUserTask.execute(professorId);
		}
	}
}
