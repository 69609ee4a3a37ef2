/*
 * Shows a picture or video message as a thumbnail. Its size comes from ImageSizeUtils, given the
 * media's stored width and height, half the screen width as maximum and 60 dp as minimum. The
 * image is the saved thumbnail file when that file exists. Otherwise it is made by the subclass's
 * thumbFromSourceFile from the local media file, or else a default drawable is shown. Subclasses
 * supply the content layout and the way a thumbnail is made.
 */
package com.calvevik.date.message.holder;

import android.view.View;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.image.MsgThumbImageView;
import com.calvevik.date.message.util.DpUtil;
import com.calvevik.date.message.util.ImageSizeUtils;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;

import java.io.File;

/**
 * Picture and video messages: a thumbnail sized to the media's aspect, made from the local file
 * by the subclass (thumbFromSourceFile) or taken from the saved thumbnail.
 */
public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {
    protected MsgThumbImageView thumbnail;
    protected TextView progressLabel;

    public MsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** The thumbnail path for the media file at path, or null when none can be made. */
    protected abstract String thumbFromSourceFile(String path);

    @Override
    protected void inflateContentView() {
        thumbnail = findViewById(R.id.message_item_thumb_thumbnail);
        progressLabel = findViewById(R.id.message_item_thumb_progress_text);
    }

    @Override
    protected void bindContentView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // The progress label is hidden on every bind, so a recycled row does not show a stale
        // value.
        progressLabel.setVisibility(View.GONE);
        if (attachment == null) {
            // Without an attachment the default drawable is shown and the view keeps its current
            // size.
            thumbnail.loadAsResource(R.drawable.nim_image_default, 0);
            return;
        }
        int[] bounds = bounds(attachment);
        // On a screen 1080 px wide the maximum is 540 px; the minimum is 60 dp converted to px for
        // this density.
        int max = (int) (DpUtil.screenWidth * 0.5f);
        int min = DpUtil.dpToPx(60f);
        ImageSizeUtils.ImageSize size = ImageSizeUtils.getThumbnailSize(bounds[0], bounds[1], max, min);
        setLayoutParams(size.width, size.height, thumbnail);

        String thumb = attachment.getThumbPath();
        // A missing or deleted thumbnail file falls back to the source file. The default is shown
        // only when that file is also missing or the subclass returns null.
        if (thumb == null || !new File(thumb).exists()) {
            String path = attachment.getPath();
            thumb = path != null && new File(path).exists() ? thumbFromSourceFile(path) : null;
        }
        if (thumb != null) {
            thumbnail.loadAsPath(thumb, size.width, size.height, 0);
        } else {
            thumbnail.loadAsResource(R.drawable.nim_image_default, 0);
        }
    }

    private static int[] bounds(FileAttachment attachment) {
        if (attachment instanceof ImageAttachment) {
            return new int[]{((ImageAttachment) attachment).getWidth(), ((ImageAttachment) attachment).getHeight()};
        }
        if (attachment instanceof VideoAttachment) {
            return new int[]{((VideoAttachment) attachment).getWidth(), ((VideoAttachment) attachment).getHeight()};
        }
        // Other file kinds report 0 x 0, leaving the size to ImageSizeUtils.
        return new int[]{0, 0};
    }
}
