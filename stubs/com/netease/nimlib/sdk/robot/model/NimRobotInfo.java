// Stand-in for NetEase NIM's NimRobotInfo: a bot account's profile.
package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface NimRobotInfo extends UserInfo {
}
