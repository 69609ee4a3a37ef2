// Stand-in for NetEase NIM's TeamService: answers team queries from the in-memory team state. Groups
// are made through the app's own HTTP API, so a team this IM stand-in has not seen is not found.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.Map;

public class TeamService {
    private final Map<String, Team> teams = new HashMap<>();
    private final Map<String, Map<String, TeamMember>> members = new HashMap<>();

    TeamService() {
    }

    public synchronized InvocationFuture<Team> queryTeam(String teamId) {
        Team team = teams.get(teamId);
        return team != null ? InvocationFuture.success(team) : InvocationFuture.<Team>failure(ResponseCode.RES_ENONEXIST);
    }

    public synchronized Team queryTeamBlock(String teamId) {
        return teams.get(teamId);
    }

    public synchronized TeamMember queryTeamMemberBlock(String teamId, String account) {
        Map<String, TeamMember> m = members.get(teamId);
        return m == null ? null : m.get(account);
    }
}
