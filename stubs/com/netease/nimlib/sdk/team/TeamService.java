// Stand-in for NetEase NIM's TeamService: answers team queries from the in-memory team state. Groups
// are made through the app's own HTTP API; its server registers each group here (as the real server
// does with NIM's server API), and a team this IM stand-in has not been told of is not found.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamService {
    private final Map<String, String[]> teams = new HashMap<>();
    private final Map<String, List<String>> members = new HashMap<>();

    TeamService() {
    }

    // Stand-in plumbing: the app server creates or updates a team (name, creator, member accounts).
    public synchronized void registerTeam(String teamId, String name, String creator, Collection<String> accounts) {
        List<String> before = members.get(teamId);
        teams.put(teamId, new String[]{name, creator});
        members.put(teamId, new ArrayList<>(accounts));
        // As NIM does, the signed-in account hears of a team it is in, and of its removal from one.
        String me = NIMClient.getCurrentAccount();
        TeamServiceObserver observer = NIMClient.getService(TeamServiceObserver.class);
        if (accounts.contains(me)) {
            observer.notifyTeamUpdate(Collections.singletonList(queryTeamBlock(teamId)));
            List<TeamMember> list = new ArrayList<>();
            for (String account : accounts) {
                list.add(new TeamMember(teamId, account));
            }
            observer.notifyMemberUpdate(list);
        } else if (before != null && before.contains(me)) {
            observer.notifyTeamRemove(queryTeamBlock(teamId));
        }
    }

    public synchronized InvocationFuture<Team> queryTeam(String teamId) {
        Team team = queryTeamBlock(teamId);
        return team != null ? InvocationFuture.success(team) : InvocationFuture.<Team>failure(ResponseCode.RES_ENONEXIST);
    }

    public synchronized Team queryTeamBlock(String teamId) {
        String[] t = teams.get(teamId);
        if (t == null) {
            return null;
        }
        List<String> m = members.get(teamId);
        return new Team(teamId, t[0], t[1], m.size(), m.contains(NIMClient.getCurrentAccount()));
    }

    public synchronized TeamMember queryTeamMemberBlock(String teamId, String account) {
        List<String> m = members.get(teamId);
        return m == null || !m.contains(account) ? null : new TeamMember(teamId, account);
    }
}
