/*
 * Plain holder pairing a local file path with its SDK video info; toString shows only the path.
 */
package com.tencent.qcloud.ugckit.custom;

import com.tencent.ugc.TXVideoEditConstants;

public class LocalVideoInfo {

    public String localPath;
    public TXVideoEditConstants.TXVideoInfo videoInfo;

    @Override
    public String toString() {
        return "VideoInfo{" +
                "localPath='" + localPath + '\'' +
                '}';
    }
}
