package uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.HashMap;
import java.util.Map;

/**
 * The teams of the signed-in account, kept from the sign-in on; a team not kept yet (joined later) is
 * looked up again. A team stays kept after it is left or dismissed: Team.isMyTeam tells.
 */
public class TeamDataCache {

    private static final TeamDataCache instance = new TeamDataCache();

    private final Map<String, Team> teams = new HashMap<>();

    public static TeamDataCache getInstance() {
        return instance;
    }

    public void buildCache() {
        for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            teams.put(team.getId(), team);
        }
    }

    public void clear() {
        teams.clear();
    }

    public Team getTeamById(String tid) {
        if (!teams.containsKey(tid)) {
            buildCache();
        }
        return teams.get(tid);
    }

    /** Teams here keep no member nicknames, so a member shows under the name the app knows. */
    public String getTeamMemberDisplayName(String tid, String account) {
        return UserInfoCache.getInstance().getUserDisplayName(account);
    }
}
