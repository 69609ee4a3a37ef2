/*
 * Chooses a chat's title. Team sessions take the team's name from the team service, and every
 * other session type takes the name from the user info cache. The id itself is returned when no
 * record or only an empty name is found.
 */
package com.calvevik.date.message.helper;

import android.text.TextUtils;

import com.calvevik.date.message.user.UserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * The name shown for a chat: the team's name, or the user's IM nickname; the id when unknown.
 */
public final class ContactDisplayNames {
    private ContactDisplayNames() {
    }

    public static String getDisplayName(String id, SessionTypeEnum type) {
        // A null id gives an empty string rather than failing.
        if (id == null) return "";
        if (type == SessionTypeEnum.Team) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(id);
            return team != null && !TextUtils.isEmpty(team.getName()) ? team.getName() : id;
        }
        UserInfo info = UserInfoCache.getInstance().getUserInfo(id);
        return info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : id;
    }
}
