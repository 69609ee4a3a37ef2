package com.tencent.qcloud.ugckit.module.effect.bgm;

import java.util.ArrayList;

/** Background music of the recorder and editor: what its listeners are told about lists and downloads. */
public class BgmManager {

    /** position is the list position the download was started for. */
    public interface BgmListener {
        void onBgmList(ArrayList<BgmInfo> list);

        void onBgmDownloadSuccess(int position, String filePath);

        void onDownloadFail(int position, String errorMsg);

        void onDownloadProgress(int position, int progress);
    }
}
