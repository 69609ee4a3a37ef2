/*
 * Passes team and member changes on to registered listeners. onTeamsUpdated splits a batch: teams
 * the user is still in go out together as one update, and each of the others goes out as a
 * removal. Member updates, syncs and removals pass through unchanged, and null or empty lists are
 * skipped. Listeners are called on the caller's thread.
 */
package com.calvevik.date.message.user;

import android.content.Context;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Relays team and team-member changes (from TeamCache) to the screens that observe them. A team
 * the user is no longer in is reported as removed.
 */
public class UserDataCache {
    private final Context context;
    private final List<TeamListener> teamListeners = new CopyOnWriteArrayList<>();
    private final List<TeamMemberListener> memberListeners = new CopyOnWriteArrayList<>();

    public UserDataCache(Context context) {
        this.context = context;
    }

    public void observeTeams(TeamListener listener, boolean register) {
        if (listener == null) return;
        if (register) {
            // A listener registered twice is still kept only once.
            if (!teamListeners.contains(listener)) teamListeners.add(listener);
        } else {
            teamListeners.remove(listener);
        }
    }

    public void observeTeamMembers(TeamMemberListener listener, boolean register) {
        if (listener == null) return;
        if (register) {
            if (!memberListeners.contains(listener)) memberListeners.add(listener);
        } else {
            memberListeners.remove(listener);
        }
    }

    public void onTeamsUpdated(List<Team> teams) {
        if (teams == null) return;
        // Example: teams A (mine), B (not mine) and C (mine) first give onRemoveTeam(B) to each
        // listener, then one onUpdateTeams([A, C]).
        List<Team> kept = new ArrayList<>();
        for (Team team : teams) {
            if (team == null) continue;
            if (team.isMyTeam()) {
                kept.add(team);
            } else {
                for (TeamListener l : teamListeners) l.onRemoveTeam(team);
            }
        }
        // A batch that is empty or holds only removed teams sends no update call.
        if (!kept.isEmpty()) {
            for (TeamListener l : teamListeners) l.onUpdateTeams(kept);
        }
    }

    public void onTeamUpdated(Team team) {
        if (team == null) return;
        // Wraps the team in a list so a single team goes through the same mine/removed split.
        List<Team> list = new ArrayList<>();
        list.add(team);
        onTeamsUpdated(list);
    }

    public void onTeamMembersUpdated(List<TeamMember> members) {
        // Null or empty lists notify nobody.
        if (members == null || members.isEmpty()) return;
        for (TeamMemberListener l : memberListeners) l.onUpdateTeamMember(members);
    }

    /** Members synced from the server replace what screens show, as an update. */
    public void onTeamMembersSynced(List<TeamMember> members) {
        // A sync reaches listeners as onUpdateTeamMember, so they cannot tell it apart from an
        // update.
        onTeamMembersUpdated(members);
    }

    public void onTeamMembersRemoved(List<TeamMember> members) {
        if (members == null || members.isEmpty()) return;
        for (TeamMemberListener l : memberListeners) l.onRemoveTeamMember(members);
    }
}
