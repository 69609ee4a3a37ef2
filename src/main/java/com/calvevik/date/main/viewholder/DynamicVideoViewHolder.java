/*
 * Extends the text-vote post row with a video cover that plays on tap. Size bounds are derived
 * once from one dimension, and the cover frame gets rounded corners. Each bind sizes the frame
 * with resizeCover and loads the cover with Fresco. A tap hands the listener's onVideoPlay a copy
 * of the video's url, cover and size. The VideoListener2 progress and visibility callbacks do
 * nothing here.
 */
package com.calvevik.date.main.viewholder;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.adapter.PostAdapter;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.dynamic.view.DynamicVideoPlayer;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.utils.FrescoUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class DynamicVideoViewHolder extends DynamicTextVoteViewHolder implements DynamicVideoPlayer.VideoListener2 {

    public FrameLayout videoContainer;
    public FrameLayout coverFrame;
    public FrameLayout photoContainer;

    private SimpleDraweeView coverView;

    private int portraitWidth;
    private int portraitMaxHeight;

    private int landscapeWidth;
    private int landscapeMinHeight;


    public DynamicVideoViewHolder(View itemView, Context context, boolean isTeenModel) {
        super(itemView, context, isTeenModel);
        initSizes(context);
        // photoContainer must already be assigned by onViewCreated when this runs, since the
        // outline is installed on it.
        setupCoverOutline();
    }

    private void initSizes(Context context) {
        // With an item width of 400 px, portrait covers are 240 wide and at most 320 high, and
        // landscape covers take the full 400 and are at least 300 high.
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_183);

        portraitWidth = (int) (itemWidth * 0.6);
        portraitMaxHeight = (int) (itemWidth * 0.8);

        landscapeWidth = itemWidth;
        landscapeMinHeight = (int) (itemWidth * 0.75);
    }

    private void setupCoverOutline() {
        // Outline clipping exists from API 21, and older devices get square corners. The outline
        // reads the view's current size each time, so it follows later resizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radius = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            photoContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            photoContainer.setClipToOutline(true);
        }
    }

    @Override
    public void onProgress(long progress, int duration) {
        //nothing to do
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        //nothing to do
    }

    @Override
    protected void onViewCreated(View itemView) {
        photoContainer = itemView.findViewById(R.id.row_post_photo_mfl);
        coverView = itemView.findViewById(R.id.row_post_sdv);
        videoContainer = itemView.findViewById(R.id.fl_video_container);
        coverFrame = itemView.findViewById(R.id.fl_cover);
    }

    @Override
    public void bind(Context context, PostAdapter.PostActionListener listener, Post post, int position, SparseBooleanArray likeMapArr, boolean isTeenModel) {
        super.bind(context, listener, post, position, likeMapArr, isTeenModel);
        DynamicVideoInfo videoInfo = post.getVideo();
        if (videoInfo != null) {
            photoContainer.setVisibility(View.VISIBLE);
            this.resizeCover(videoInfo.getWidth(), videoInfo.getHeight());
            // The old controller is passed so Fresco can reuse it across recycled rows.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(FrescoUtils.buildImageRequest(videoInfo.getCover())).setOldController(coverView.getController()).build();
            coverView.setController(controller);
            photoContainer.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    if (DynamicVideoViewHolder.this.listener != null) {
                        // The listener gets a new object holding only the url, cover, width and
                        // height, not the post's own instance.
                        DynamicVideoInfo dynamicVideoInfo = new DynamicVideoInfo();
                        dynamicVideoInfo.setUrl(videoInfo.getUrl());
                        dynamicVideoInfo.setCover(videoInfo.getCover());
                        dynamicVideoInfo.setWidth(videoInfo.getWidth());
                        dynamicVideoInfo.setHeight(videoInfo.getHeight());
                        DynamicVideoViewHolder.this.listener.onVideoPlay(dynamicVideoInfo);
                    }
                }
            });
        } else {
            // Without video info the frame is hidden and its tap handler removed, so a recycled
            // row cannot start the previous post's video.
            photoContainer.setOnClickListener(null);
            photoContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Applies the same rule as the single-photo row with these bounds, and a square cover takes
     * the portrait branch. At 400 px, 720x1280 gives 240/0.5625 = 426, which is capped to 320, and
     * 1280x720 gives 400/1.78 = 225, which is raised to 300.
     */
    private void resizeCover(int fileWidth, int fileHeight) {
        final float aspectRatio = (float) fileWidth / (float) fileHeight;
        ViewGroup.LayoutParams layoutParams = photoContainer.getLayoutParams();

        if (fileWidth <= fileHeight) {
            layoutParams.width = portraitWidth;
            layoutParams.height = (int) (portraitWidth / aspectRatio);

            if (layoutParams.height > portraitMaxHeight) {
                layoutParams.height = portraitMaxHeight;
            }

        } else {
            layoutParams.width = landscapeWidth;
            layoutParams.height = (int) (landscapeWidth / aspectRatio);

            if (layoutParams.height < landscapeMinHeight) {
                layoutParams.height = landscapeMinHeight;
            }

        }

        photoContainer.setLayoutParams(layoutParams);
    }
}
