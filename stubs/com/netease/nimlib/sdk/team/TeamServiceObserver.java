// Stand-in for NetEase NIM's TeamServiceObserver: the app registers observers here and the in-memory
// TeamService calls them on the main thread when the app server changes a team.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StubObserverSupport;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TeamServiceObserver is a concrete class here, with a package-private constructor. In the NIM SDK
 * it is an interface obtained through NIMClient.getService.
 */
public class TeamServiceObserver extends StubObserverSupport {
    private final List<Observer<List<Team>>> updateObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<Team>> removeObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<TeamMember>>> memberUpdateObservers = new CopyOnWriteArrayList<>();

    TeamServiceObserver() {
    }

    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        toggle(updateObservers, observer, register);
    }

    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        toggle(removeObservers, observer, register);
    }

    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        toggle(memberUpdateObservers, observer, register);
    }

    void notifyTeamUpdate(List<Team> teams) {
        deliver(updateObservers, teams);
    }

    void notifyTeamRemove(Team team) {
        deliver(removeObservers, team);
    }

    void notifyMemberUpdate(List<TeamMember> members) {
        deliver(memberUpdateObservers, members);
    }
}
