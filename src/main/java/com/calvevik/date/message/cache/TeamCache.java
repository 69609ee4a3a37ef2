/*
 * Caches teams by id and team members by team id and then account, filling misses with blocking IM
 * SDK queries and keeping entries current from SDK push events. observe(true) registers observers
 * that write incoming teams or members into the maps and then forward them to the user data cache
 * from AppFacade; observe(false) removes them. Both maps are concurrent and hold only non-null
 * values. clearAll empties them, after which the next lookups query the SDK again. One shared
 * instance is created lazily through getInstance.
 */
package com.calvevik.date.message.cache;

import com.calvevik.date.account.AppFacade;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群缓存，缓存群和群成员
 */
public class TeamCache {
    /**
     * Created on the first getInstance call; the synchronized getter stops two threads from each
     * creating one.
     */
    private static TeamCache instance;

    /**
     * get singleton instance of class
     */
    public synchronized static TeamCache getInstance() {
        if (instance == null) {
            instance = new TeamCache();
        }

        return instance;
    }

    /**
     * Stores every non-null team from a team-update push, then passes the whole list on; a null
     * list is dropped without any notification.
     */
    private Observer<List<Team>> teamListObserver = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> teamList) {
            if (teamList == null) {
                return;
            }

            cacheTeams(teamList);

            // Notify
            AppFacade.getUserDataCache().onTeamsUpdated(teamList);
        }
    };

    /**
     * Puts the reported team into the map, where cacheTeam ignores a null team, and then calls
     * onTeamUpdated with the same value.
     */
    private Observer<Team> teamObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            cacheTeam(team);

            // Notify
            AppFacade.getUserDataCache().onTeamUpdated(team);
        }
    };

    /**
     * The pushed list must not be null, because cacheTeamMembers iterates it directly; null
     * entries inside it are skipped.
     */
    private Observer<List<TeamMember>> teamMemberObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> list) {
            cacheTeamMembers(list);

            // Notify
            AppFacade.getUserDataCache().onTeamMembersUpdated(list);
        }
    };

    private Observer<List<TeamMember>> teamMemberSyncObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> list) {
            cacheTeamMembers(list);

            // Notify
            AppFacade.getUserDataCache().onTeamMembersSynced(list);
        }
    };

    /**
     * Team id to Team. ConcurrentHashMap rejects null keys and values, so each put needs a
     * non-null team with a non-null id.
     */
    private Map<String, Team> teams = new ConcurrentHashMap<>();

    /**
     * true registers and false removes the team, team-removal and member observers with the IM
     * service, so the cache and the user data cache follow changes made after caching.
     */
    public void observe(boolean register) {
        TeamServiceObserver observer = NIMClient.getService(TeamServiceObserver.class);
        observer.observeTeamUpdate(teamListObserver, register);
        observer.observeTeamRemove(teamObserver, register);
        observer.observeMemberUpdate(teamMemberObserver, register);
    }

    /*********************************
     * 群数据
     *********************************/

    public void clearAll() {
        // Empties both teams and members; registered observers stay in place.
        clearTeams();
        clearTeamMembers();
    }

    public void clearTeams() {
        teams.clear();
    }

    /**
     * Queries the SDK for the team asynchronously. The team is cached whenever the code is
     * RES_SUCCESS, but the success reported to the callback also needs a null throwable. The
     * callback receives the data as given in either case, and it may be null.
     */
    public void fetchTeam(String teamId, final TeamQueryCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team data, Throwable throwable) {
                boolean success = false;
                if (code == ResponseCode.RES_SUCCESS) {
                    cacheTeam(data);
                    success = true;
                }

                if (throwable != null) {
                    success = false;
                }

                if (callback != null) {
                    callback.onResult(success, data, code);
                }
            }
        });
    }

    /**
     * Checks the cache first; on a miss it blocks the calling thread on queryTeamBlock. A null
     * result is not stored, so an unknown id is queried again on every call.
     */
    public Team getTeam(String id) {
        if (id == null) {
            return null;
        }

        Team team = teams.get(id);

        if (team == null) {
            team = NIMClient.getService(TeamService.class).queryTeamBlock(id);
            cacheTeam(team);
        }

        return team;
    }

    public void cacheTeam(Team team) {
        if (team == null) {
            return;
        }

        teams.put(team.getId(), team);
    }

    /**
     * Skips a null or empty list and any null entries; notification is left to the observer that
     * calls this.
     */
    private void cacheTeams(List<Team> teamList) {
        if (teamList == null || teamList.isEmpty()) {
            return;
        }

        for (Team team : teamList) {
            if (team == null) {
                continue;
            }
            teams.put(team.getId(), team);
        }
    }

    /*********************************
     * 群成员数据
     *********************************/
    //群id-<userid,群成员>

    private Map<String, Map<String, TeamMember>> teamMembers = new ConcurrentHashMap<>();

    public void clearTeamMembers() {
        teamMembers.clear();
    }

    /**
     * On first access for tid, creates and stores an empty member map, then blocks on
     * queryTeamMemberBlock when the account is missing. Only a non-null result is stored, so the
     * final get returns null for an unknown member and the next call queries again. tid and
     * account must not be null, because the concurrent maps reject null keys.
     */
    public TeamMember getTeamMember(String tid, String account) {
        Map<String, TeamMember> memberList = teamMembers.get(tid);
        if (memberList == null) {
            memberList = new ConcurrentHashMap<>();
            teamMembers.put(tid, memberList);
        }

        if (!memberList.containsKey(account)) {
            // 网络线程阻塞访问
            TeamMember teamMember = NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, account);
            if (teamMember != null) {
                memberList.put(account, teamMember);
            }
        }

        return memberList.get(account);
    }

    /**
     * Inserts or replaces the member under its team id and account, creating the team's map on
     * first use.
     */
    private void cacheTeamMember(TeamMember member) {
        if (member == null) {
            return;
        }

        Map<String, TeamMember> memberList = teamMembers.get(member.getTid());
        if (memberList == null) {
            memberList = new ConcurrentHashMap<>();
            teamMembers.put(member.getTid(), memberList);
        }

        memberList.put(member.getAccount(), member);
    }

    private void cacheTeamMembers(List<TeamMember> teamMemberList) {
        for (TeamMember member : teamMemberList) {
            cacheTeamMember(member);
        }
    }
}
