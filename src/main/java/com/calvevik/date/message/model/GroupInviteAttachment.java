/*
 * Holds the id, name and icon of the group in an invitation. The fields and getters keep the JSON
 * key names, so each key maps one-to-one onto a field. Keys missing from the data leave their
 * fields null.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;

/**
 * An invitation to join a group. Reads and writes the same keys, so packed data parses back.
 */
public class GroupInviteAttachment extends CustomAttachment {
    private String team_id;
    private String team_name;
    private String team_icon;

    public GroupInviteAttachment() {
        super(CustomAttachmentType.GROUP_INVITE);
    }

    @Override
    protected void parseData(JSONObject data) {
        team_id = data.getString("team_id");
        team_name = data.getString("team_name");
        team_icon = data.getString("team_icon");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // Null fields are still passed to put, so a blank invitation packs these three keys with
        // null values.
        data.put("team_id", team_id);
        data.put("team_name", team_name);
        data.put("team_icon", team_icon);
        return data;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getTeam_icon() {
        return team_icon;
    }

    public void setTeam_icon(String team_icon) {
        this.team_icon = team_icon;
    }
}
