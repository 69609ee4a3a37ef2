package com.calvevik.date.message.user;

import com.netease.nimlib.sdk.team.model.Team;

/**
 * The team store under the names the live top bar uses.
 */
public interface UserManager extends UserStore {
    default Team queryTeam(String teamId) {
        return getTeam(teamId);
    }
}
