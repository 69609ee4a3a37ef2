/*
 * Renders a shared short-video card. bindContentView loads the cover into the thumbnail, loads the
 * sharer's avatar with a default placeholder, and sets the title and sharer name from the
 * attachment's "from" object. Tapping the card only opens an IKnowDialog with the
 * function_unavailable_prompt text. The thumbnail helpers size the cover and the bottom bar from
 * the video's width and height, within edge limits derived from the screen width.
 */
package com.calvevik.date.message.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.image.MsgThumbImageView;
import com.calvevik.date.message.model.ShareShortVideoAttachment;
import com.calvevik.date.message.util.ImageSizeUtils;
import com.calvevik.date.message.util.DpUtil;

public class MsgViewHolderShareShortVideo extends MsgViewHolderBase {
    protected MsgThumbImageView thumbnail;
    private TextView mTvMessageItemShareShortVideoIntro;
    private ImageView mIvMessageItemShareShortVideoAvatar;
    private TextView mTvMessageItemShareShortVideoName;
    private LinearLayout mLlMessageItemShareShortVideoBottom;
    private ShareShortVideoAttachment attachment;

    public MsgViewHolderShareShortVideo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_share_short_video;
    }

    @Override
    protected void inflateContentView() {
        thumbnail = findViewById(R.id.message_item_thumb_thumbnail);
        mTvMessageItemShareShortVideoIntro = findViewById(R.id.tv_message_item_share_short_video_intro);
        mIvMessageItemShareShortVideoAvatar = findViewById(R.id.iv_message_item_share_short_video_avatar);
        mTvMessageItemShareShortVideoName = findViewById(R.id.tv_message_item_share_short_video_name);
        mLlMessageItemShareShortVideoBottom = findViewById(R.id.ll_message_item_share_short_video_bottom);
    }

    @Override
    protected void bindContentView() {
        // The attachment must be a ShareShortVideoAttachment or null; when it is non-null,
        // getFrom() must also be non-null, because it is dereferenced for both the avatar and the
        // name.
        attachment = (ShareShortVideoAttachment) message.getAttachment();
        if (attachment != null) {
            ImageLoader.loadThumbnail(context, attachment.getCover(), thumbnail);
            ImageLoader.loadWithPlaceholder(context, attachment.getFrom().getString("avatar"), mIvMessageItemShareShortVideoAvatar, R.drawable.icon_user_default_avatar);

            mTvMessageItemShareShortVideoIntro.setText(attachment.getTitle());
            mTvMessageItemShareShortVideoName.setText(attachment.getFrom().getString("name"));
        }
    }

    @Override
    protected void onItemClick(int position) {
        new IKnowDialog(context, context.getString(R.string.function_unavailable_prompt)).show();
    }

    /**
     * 加载缩略图
     */
    private void loadThumbnailImage(String thumbPath, boolean fristLoad, String url, ShareShortVideoAttachment video) {
        // Sizing happens before loading so the view already has its final size. A null path skips
        // sizing and loads nim_image_default with the same mask background.
        setImageSize(thumbPath,video);
        if (thumbPath != null) {
            thumbnail.loadAsPath(thumbPath, getImageMaxEdge(), getImageMaxEdge(), maskBg(), url);
        } else {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        }
    }

    /**
     * 设置缩略图大小
     */

    private void setImageSize(String thumbPath, ShareShortVideoAttachment video) {
        // The bounds come from the video's reported width and height, not from the thumbnail file,
        // and are only built when a path exists.
        int[] bounds = null;
        if (thumbPath != null) {
            bounds = new int[]{
                    video.getWidth(),
                    video.getHeight()
            };
        }
        if (bounds != null) {
            // The thumbnail and the bottom bar get the same computed size, so the bar matches the
            // cover's width.
            ImageSizeUtils.ImageSize imageSize = ImageSizeUtils.getThumbnailSize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            Logger.debug(imageSize.width + "宽度");
            setLayoutParams(imageSize.width,imageSize.height , thumbnail);
            setBottomLayoutParams(imageSize.width,imageSize.height,mLlMessageItemShareShortVideoBottom);
        }
    }


    /**
     * Bounds are fractions of DpUtil.screenWidth truncated by the int cast: for a width of 1080,
     * the max edge is 675 and the min edge is 337 (337.5 truncated).
     */
    public static int getImageMaxEdge() {
        return (int) (0.625 * DpUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        return (int) (0.3125 * DpUtil.screenWidth);
    }


    /**
     * The same round background drawable is used as the mask for both path and resource loads.
     */
    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

}
