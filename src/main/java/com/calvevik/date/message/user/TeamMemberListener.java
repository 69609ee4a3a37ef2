/*
 * Receives lists of team members that were updated or removed, as relayed by UserDataCache.
 */
package com.calvevik.date.message.user;

import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public interface TeamMemberListener {
    void onUpdateTeamMember(List<TeamMember> members);

    void onRemoveTeamMember(List<TeamMember> members);
}
