package com.calvevik.date.message.model;

import com.calvevik.date.message.user.TeamQueryCallback;
import com.netease.nimlib.sdk.robot.model.NimRobotInfo;

import java.util.List;

/**
 * Robot lookup. The two fetch methods answer through TeamQueryCallback, the second one scoped to a
 * team id. The other two return their result directly.
 */
public interface RobotInfoProvider {

    /**
     * 获取机器人列表
     *
     * @param callback 回调
     */
    void fetchRobotList(TeamQueryCallback<List<NimRobotInfo>> callback);

    /**
     * 获取机器人列表
     *
     * @param tid      群id
     * @param callback 回调
     */
    void fetchRobotListIndependent(String tid, TeamQueryCallback<List<NimRobotInfo>> callback);

    /**
     * 获取机器人列表（同步）
     *
     * @return 机器人列表
     */
    List<NimRobotInfo> getAllRobotAccounts();

    /**
     * 获取一个机器人
     *
     * @param account 机器人帐号
     * @return 机器人
     */
    NimRobotInfo getRobotByAccount(String account);
}
