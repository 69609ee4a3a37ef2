/*
 * Extends the text-vote post row with a single image sized to the image's shape. The constructor
 * derives portrait and landscape bounds from one dimension. bind sizes the container with
 * resizeImage, requests an image URL for those pixels through OssUtils, and loads it with Fresco.
 * Tapping the image sends the original URL to the listener as a one-item list.
 */
package com.calvevik.date.main.viewholder;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.adapter.PostAdapter;
import com.calvevik.date.main.http.dynamic.model.ImageBean;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.utils.FrescoUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DynamicOnePhotoViewHolder extends DynamicTextVoteViewHolder {

    private FrameLayout photoContainer;
    private SimpleDraweeView photoView;

    private int portraitWidth;

    private int portraitMaxHeight;

    private int landscapeWidth;

    private int landscapeMinHeight;

    public DynamicOnePhotoViewHolder(View itemView, Context context, boolean isTeenModel) {
        super(itemView, context, isTeenModel);

        // With an item width of 500 px, portrait images are 300 wide and at most 400 high, and
        // landscape images are 400 wide and at least 300 high.
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_231);

        portraitWidth = (int) (itemWidth * 0.6);
        portraitMaxHeight = (int) (itemWidth * 0.8);

        landscapeWidth = (int) (itemWidth * 0.8);
        landscapeMinHeight = (int) (itemWidth * 0.6);
    }

    @Override
    protected void onViewCreated(View itemView) {
        photoContainer = itemView.findViewById(R.id.row_post_photo_mfl);
        photoView = itemView.findViewById(R.id.row_post_sdv);
    }

    @Override
    public void bind(Context context, PostAdapter.PostActionListener listener, Post post, int position, SparseBooleanArray likeMapArr, boolean isTeenModel) {
        super.bind(context, listener, post, position, likeMapArr, isTeenModel);
        List<ImageBean> pictureList = post.getImages();
        // Only the first image is shown; a null or empty list hides the container instead.
        if (pictureList != null && pictureList.size() > 0) {
            photoContainer.setVisibility(View.VISIBLE);

            final ImageBean res = pictureList.get(0);
            int outSize[] = resizeImage(res.getWidth(), res.getHeight());
            // The URL request gets the original size and the displayed size; resizeImage has
            // already applied the displayed size to the container.
            String url = OssUtils.getResizedImageUrl(res.getUrl(), res.getWidth(), res.getHeight(),
                    outSize[0], outSize[1]);

            AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder().setImageRequest(FrescoUtils.buildImageRequest(url)).setOldController(photoView.getController()).build();
            photoView.setController(controller);

            photoContainer.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    // Reads the holder's listener field at tap time rather than the bind argument,
                    // and sends the unresized URL at index 0.
                    if (DynamicOnePhotoViewHolder.this.listener != null) {
                        List<String> picUrlList = new ArrayList<>(1);
                        picUrlList.add(res.getUrl());
                        DynamicOnePhotoViewHolder.this.listener.onImageClick(picUrlList, 0);
                    }
                }
            });

        } else {
            // Clearing the handler stops a recycled row from opening the image of the post it
            // showed before.
            photoContainer.setOnClickListener(null);
            photoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the container's size and returns it as {width, height}, and square images take the
     * portrait branch. With the 500 px example, 1080x1920 gives 300/0.5625 = 533, which is capped
     * to 400, and 1920x1080 gives 400/1.78 = 225, which is raised to 300. A zero height with a
     * positive width makes the ratio infinite and the height 0, which the landscape minimum then
     * lifts.
     */
    private int[] resizeImage(int fileWidth, int fileHeight) {
        final float aspectRatio = (float) fileWidth / (float) fileHeight;

        ViewGroup.LayoutParams lp = photoContainer.getLayoutParams();

        if (fileWidth <= fileHeight) {
            lp.width = portraitWidth;
            lp.height = (int) (portraitWidth / aspectRatio);

            if (lp.height > portraitMaxHeight) {
                lp.height = portraitMaxHeight;
            }

        } else {
            lp.width = landscapeWidth;
            lp.height = (int) (landscapeWidth / aspectRatio);

            if (lp.height < landscapeMinHeight) {
                lp.height = landscapeMinHeight;
            }

        }

        photoContainer.setLayoutParams(lp);

        int[] outSize = new int[2];
        outSize[0] = lp.width;
        outSize[1] = lp.height;

        return outSize;
    }
}
