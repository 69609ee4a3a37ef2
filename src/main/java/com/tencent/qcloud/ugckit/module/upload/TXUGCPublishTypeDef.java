package com.tencent.qcloud.ugckit.module.upload;

/**
 * Parameters, results and listeners of {@link TXUGCPublish}.
 */
public class TXUGCPublishTypeDef {

    /** Video upload: the signature from the server, the video file and its cover image. */
    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    /** Media (voice, image) upload: the signature and the file. */
    public static class TXMediaPublishParam {
        public String signature;
        public String mediaPath;
    }

    /** retCode 0 means success; then videoURL (and coverURL when a cover was sent) are set. */
    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoURL;
        public String coverURL;
    }

    public static class TXMediaPublishResult {
        public int retCode;
        public String descMsg;
        public String mediaURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public interface ITXMediaPublishListener {
        void onMediaPublishProgress(long uploadBytes, long totalBytes);

        void onMediaPublishComplete(TXMediaPublishResult result);
    }
}
