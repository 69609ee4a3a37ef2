/*
 * Snapshot of a team: its id, a status code and the member list. toString nests each member's own
 * toString through the list's text.
 */
package com.calvevik.date.main.me.bean;

import java.util.List;

/**
 * 团队成员数据
 *
 */
public class TeamMemberData {

    public List<TeamMember> list;

    public String team_id;

    /**
     * 团队状态
     */
    public int status;

    @Override
    public String toString() {
        return "TeamMemberData{" +
                "team_id='" + team_id + '\'' +
                ", status=" + status +
                ", list=" + list +
                '}';
    }
}
