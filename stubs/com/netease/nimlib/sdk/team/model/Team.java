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
