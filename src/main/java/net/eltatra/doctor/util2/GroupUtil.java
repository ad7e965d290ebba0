package net.eltatra.doctor.util2;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.session.SessionHelper;

/** Makes a chat team of the chosen accounts and opens its session. */
public class GroupUtil {

	public static void createAdvancedTeam(Context context, List<String> members, String name) {
		createTeam(context, members, TeamTypeEnum.Advanced, name, false, null);
	}

	/**
	 * A discussion group. With isNeedBack its session returns to the screen it was made from;
	 * a callback, when given, gets the team instead of the session being opened.
	 */
	public static void createNormalTeam(Context context, List<String> members, boolean isNeedBack, RequestCallback<Team> callback) {
		createTeam(context, members, TeamTypeEnum.Normal, "讨论组", isNeedBack, callback);
	}

	private static void createTeam(final Context context, List<String> members, TeamTypeEnum type, String name,
			final boolean isNeedBack, final RequestCallback<Team> callback) {
		HashMap<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
		fields.put(TeamFieldEnum.Name, name);
		// "1": a chat group, which the group list shows (consultation teams are "0")
		fields.put(TeamFieldEnum.Extension, "1");
		NIMClient.getService(TeamService.class).createTeam(fields, type, "", members).setCallback(new RequestCallback<Team>() {
			@Override
			public void onSuccess(Team team) {
				if (callback != null) {
					callback.onSuccess(team);
				} else if (isNeedBack) {
					SessionHelper.startTeamSession(context, team.getId(), ((Activity) context).getClass());
				} else {
					SessionHelper.startTeamSession(context, team.getId());
				}
			}

			@Override
			public void onFailed(int code) {
				Toast.makeText(context, "创建失败: " + code, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Throwable exception) {
				Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
