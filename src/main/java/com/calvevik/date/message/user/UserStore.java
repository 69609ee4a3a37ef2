package com.calvevik.date.message.user;

import com.netease.nimlib.sdk.team.model.Team;

/**
 * Teams of the user: a local lookup and a query that asks the IM service on a miss. Callers use
 * several names for the two.
 */
public interface UserStore {
    Team getTeam(String teamId);

    void fetchTeam(String teamId, TeamQueryCallback<Team> callback);

    default Team findTeam(String teamId) {
        return getTeam(teamId);
    }

    default Team getTeamById(String teamId) {
        return getTeam(teamId);
    }

    default void queryTeam(String teamId, TeamQueryCallback<Team> callback) {
        fetchTeam(teamId, callback);
    }

    default void queryTeamById(String teamId, TeamQueryCallback<Team> callback) {
        fetchTeam(teamId, callback);
    }
}
