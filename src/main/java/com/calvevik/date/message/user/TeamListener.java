/*
 * Receives team updates and removals relayed by UserDataCache.
 */
package com.calvevik.date.message.user;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

public interface TeamListener {
    void onUpdateTeams(List<Team> teams);

    void onRemoveTeam(Team team);
}
