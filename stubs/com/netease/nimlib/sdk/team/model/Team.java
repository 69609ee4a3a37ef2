// Stand-in for NetEase NIM's Team: a group as the in-memory TeamService keeps it.
package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;

public class Team implements Serializable {
    private final String id;
    private String name;
    private String creator;
    private int memberCount;
    private boolean myTeam;

    public Team(String id) {
        this.id = id;
    }

    // Stand-in plumbing: TeamService builds the team as the current account sees it.
    public Team(String id, String name, String creator, int memberCount, boolean myTeam) {
        this.id = id;
        this.name = name;
        this.creator = creator;
        this.memberCount = memberCount;
        this.myTeam = myTeam;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isMyTeam() {
        return myTeam;
    }
}
