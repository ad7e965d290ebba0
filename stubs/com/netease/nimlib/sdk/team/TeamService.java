package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimLocal;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NetEase NIM SDK: teams. The creator is a member; the others are in at once in a
 * discussion group (Normal), or else invited (a system message each) and join when they accept. An
 * application goes to the creator, who passes or rejects it. Codes: 803 no such team, 808 application
 * sent, 809 already a member.
 */
public class TeamService {

    private static int lastId = 1000;

    /**
     * The postscript is ignored here; the real SDK sends it with the invitations.
     */
    public InvocationFuture<Team> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                             String postscript, List<String> members) {
        String me = NimLocal.account;
        Team team = new Team(String.valueOf(++lastId), (String) fields.get(TeamFieldEnum.Name),
                (String) fields.get(TeamFieldEnum.Extension), me);
        NimLocal.teams.put(team.getId(), team);
        NimLocal.members(team.getId()).add(me);
        for (String member : members) {
            if (type == TeamTypeEnum.Normal) {
                NimLocal.members(team.getId()).add(member);
            } else {
                NimLocal.listOf(NimLocal.systemMessages, member).add(new SystemMessage(SystemMessageType.TeamInvite, team.getId(), me));
            }
        }
        return NimLocal.done(team);
    }

    public List<Team> queryTeamListBlock() {
        List<Team> mine = new ArrayList<>();
        for (Team team : NimLocal.teams.values()) {
            if (team.isMyTeam()) {
                mine.add(team);
            }
        }
        return mine;
    }

    public List<String> queryMemberAccountsBlock(String teamId) {
        return new ArrayList<>(NimLocal.members(teamId));
    }

    public InvocationFuture<Void> acceptInvite(String teamId, String inviter) {
        return join(teamId, NimLocal.account);
    }

    /**
     * Does nothing here; the real SDK sends the refusal, with the reason, to the inviter.
     */
    public InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason) {
        return NimLocal.done(null);
    }

    public InvocationFuture<Void> passApply(String teamId, String account) {
        return join(teamId, account);
    }

    private InvocationFuture<Void> join(String teamId, String account) {
        if (!NimLocal.teams.containsKey(teamId)) {
            return NimLocal.failed(803);
        }
        NimLocal.members(teamId).add(account);
        return NimLocal.done(null);
    }

    /**
     * Does nothing here; the real SDK sends the rejection, with the reason, to the applicant.
     */
    public InvocationFuture<Void> rejectApply(String teamId, String account, String reason) {
        return NimLocal.done(null);
    }

    public InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
        Team team = NimLocal.teams.get(teamId);
        if (team == null) {
            return NimLocal.failed(803);
        }
        if (team.isMyTeam()) {
            return NimLocal.failed(809);
        }
        NimLocal.listOf(NimLocal.systemMessages, team.getCreator()).add(new SystemMessage(SystemMessageType.ApplyJoinTeam, teamId, NimLocal.account));
        return NimLocal.failed(808);
    }

    public InvocationFuture<Void> quitTeam(String teamId) {
        NimLocal.members(teamId).remove(NimLocal.account);
        return NimLocal.done(null);
    }

    public InvocationFuture<Void> dismissTeam(String teamId) {
        NimLocal.teams.remove(teamId);
        NimLocal.teamMembers.remove(teamId);
        return NimLocal.done(null);
    }
}
