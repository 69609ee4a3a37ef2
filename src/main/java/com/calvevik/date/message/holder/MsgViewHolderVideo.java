/*
 * Shows a video message as a thumbnail. A click opens WatchVideoActivity unless a video call is in
 * progress, in which case a calling-state toast is shown instead. Thumbnails are created from the
 * source file at the path the attachment gives for saving.
 */
package com.calvevik.date.message.holder;

import com.calvevik.date.R;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.session.WatchVideoActivity;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.util.ThumbUtil;
import com.calvevik.date.tools.ToastUtils;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;

public class MsgViewHolderVideo extends MsgViewHolderThumbBase {

    public MsgViewHolderVideo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void onItemClick(int postion) {
        // Clicks on a message that is not loaded or has no attachment are ignored.
        if (message == null || message.getAttachment() == null) {
            return;
        }

        //视频通话中逻辑
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.show((Object) context.getString(R.string.calling_state));
            return;
        }
        WatchVideoActivity.start(context, message);
    }

    @Override
    protected String thumbFromSourceFile(String filepath) {
        // Assumes the attachment is a VideoAttachment; the thumbnail is written to its save path.
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();

        String thumb = attachment.getThumbPathForSave();

        // Returns null when ThumbUtil cannot create the thumbnail, and the save path otherwise.
        if (ThumbUtil.createThumb(filepath, thumb)) {
            return thumb;
        }

        return null;
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_video;
    }
}
