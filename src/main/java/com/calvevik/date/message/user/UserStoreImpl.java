/*
 * Implements UserStore on NIM's TeamService: getTeam does a blocking local query, and fetchTeam
 * does an asynchronous one whose result goes to the callback.
 */
package com.calvevik.date.message.user;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * Teams from the IM team service: the local copy, or a query answered on the main thread.
 */
public class UserStoreImpl implements UserStore {
    @Override
    public Team getTeam(String teamId) {
        // A null id returns null without asking the service.
        return teamId == null ? null : NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
    }

    @Override
    public void fetchTeam(String teamId, final TeamQueryCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable exception) {
                if (callback != null) {
                    // Success needs both a success code and no exception; the team and the code
                    // are passed on even on failure.
                    callback.onResult(code == ResponseCode.RES_SUCCESS && exception == null, team, code);
                }
            }
        });
    }
}
