/*
 * Full-screen image viewer opened either by launch, for the logged-in user's photos with delete,
 * or by launchPreview, for a given list of paths with delete hidden. onCreate reads the extras,
 * initViews starts the zoom-in open animation and wires the slide-to-close fades, loadPhotos
 * copies the photos and builds the pager, and the click listeners handle exit and delete. A delete
 * asks UserSession to remove the photo. On success it drops the photo from both the local list and
 * the session user's list, then refreshes the pager.
 */
package com.calvevik.date.main.me.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.click.UriSchemeUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.facebook.zoomable.ZoomableDraweeView;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.utils.FrescoUtils;
import com.calvevik.date.view.SlideCloseLayout;
import com.calvevik.date.view.dialog.DelPicBottomDialogFragment;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicPreviewActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView titleView;
    private ImageView deleteView;
    private ImageView exitView;
    private SlideCloseLayout slideCloseLayout;

    /**
     * 打开时渐显的背景
     */
    private View backgroundView;

    /**
     * Copies of the shown photos. The pager adapter and the delete logic both index into this list
     * by position.
     */
    private List<Photo> photos;
    /**
     * 当前显示图片的位置
     */
    private int position;
    /**
     * True when opened by launchPreview. Photos then come from picPaths, and the delete view is
     * hidden and disabled.
     */
    private boolean previewMode;
    private ArrayList<String> picPaths;
    private LoadingDialogFragment loadingDialog;

    // 滑动过程中，图片和背景的透明度
    private float savedImageAlpha;
    /**
     * Both alphas are recorded on every slide step so that onRestoreOffset can blend back to 1
     * from wherever the slide stopped.
     */
    private float savedBackgroundAlpha;

    // 是否正在执行打开动画
    private boolean animating;

    /**
     * overridePendingTransition(0, 0) removes the system transition, so only the activity's own
     * zoom-in animation is seen.
     */
    public static void launch(Activity mActivity, int index) {
        Intent intent = new Intent(mActivity, PicPreviewActivity.class);
        intent.putExtra("position", index);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * pics must be non-null, because loadPhotos reads its size in preview mode.
     */
    public static void launchPreview(Activity mActivity, ArrayList<String> pics, int position) {
        Intent intent = new Intent(mActivity, PicPreviewActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("data", pics);
        intent.putExtra("is_preview", true);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Intent intent = getIntent();
        if (intent != null) {
            previewMode = intent.getBooleanExtra("is_preview", false);
            picPaths = intent.getStringArrayListExtra("data");
            // Without an intent the defaults stay: not preview, no paths, position 0.
            position = intent.getIntExtra("position", 0);
        }


        // initViews must run first, because setupPager writes to titleView and viewPager and the
        // click setup uses exitView, deleteView and slideCloseLayout.
        initViews();

        loadPhotos();

        setupClickListeners();
    }


    private int getLayoutId() {
        return R.layout.activity_pic_preview;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the open animation runs, the back key is consumed and ignored. Otherwise the
        // viewer exits with its animation before the key is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (animating) {
                return true;
            }
            exitWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    private void initViews() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        FrameLayout layout = findViewById(R.id.act_piv_preview_fl);
        ImmersionBar.setTitleBar(this, layout);

        // 背景
        backgroundView = findViewById(R.id.background_view);
        backgroundView.setAlpha(0);

        // The container starts invisible at zero size and grows to full size over 300 ms.
        // animating stays true until the end action clears it.
        ConstraintLayout rlContainer = findViewById(R.id.act_pic_container_cl);
        rlContainer.setAlpha(0);
        rlContainer.setScaleX(0);
        rlContainer.setScaleY(0);
        animating = true;

        // 启动放大动画
        rlContainer.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(300)
                .withStartAction(() -> fadeInBackground())
                .withEndAction(() -> onOpenAnimationEnd())
                .start();


        viewPager = findViewById(R.id.act_piv_preview_vp);
        titleView = findViewById(R.id.act_pic_preview_title_tv);
        deleteView = findViewById(R.id.act_pic_preview_del_iv);

        if (previewMode) {
            deleteView.setVisibility(View.GONE);
            deleteView.setEnabled(false);
        }

        exitView = findViewById(R.id.act_pic_preview_exit_iv);

        slideCloseLayout = findViewById(R.id.act_pic_preview_scl);
        slideCloseLayout.setGradualBackground(getWindow().getDecorView().getBackground());
        slideCloseLayout.setListener(new SlideCloseLayout.SlideCloseListener() {
            @Override
            public void onClosed() {
                PicPreviewActivity.this.finish();
                PicPreviewActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onSlideOffset(float offset) {
                // 25% 时，背景消失，20% 时，图片消失
                backgroundView.setAlpha(1.0f - (4.0f * offset));
                // Example: offset 0.1 gives background alpha 0.6 and image alpha 0.5.
                layout.setAlpha(1.0f - (5.0f * offset));
                savedImageAlpha = layout.getAlpha();
                savedBackgroundAlpha = backgroundView.getAlpha();
            }

            @Override
            public void onRestoreOffset(float offset) {
                // Blends from the saved alpha up to 1 as offset rises. For example, a saved 0.4 at
                // offset 0.5 gives 0.7.
                backgroundView.setAlpha(savedBackgroundAlpha + (1.0f - savedBackgroundAlpha) * offset);
                layout.setAlpha(savedImageAlpha + (1.0f - savedImageAlpha) * offset);
            }

            @Override
            public void onRestored() {
                // Both are forced fully opaque once the restore finishes.
                backgroundView.setAlpha(1.0f);
                layout.setAlpha(1.0f);
            }
        });
    }

    private void fadeInBackground() {
        // 500ms内，背景透明度设置为 1.0
        backgroundView.animate().alpha(1f).setDuration(500).start();
    }

    private void onOpenAnimationEnd() {
        animating = false;
    }

    private void loadPhotos() {
        if (previewMode) {
            // Preview photos only know their path, so each gets id 1 and status 1.
            this.photos = new ArrayList<>(picPaths.size());
            int size = picPaths.size();
            for (int i = 0; i < size; i++) {
                Photo photo = new Photo(Parcel.obtain());
                photo.setPic(picPaths.get(i));
                photo.setId(1);
                photo.setStatus(1);
                this.photos.add(photo);
            }
            setupPager();
            return;
        }
        // New Photo objects are built from the session user's list, so removing from this.photos
        // leaves that list alone; removePhotoById updates it separately. If the user has no
        // photos, no pager is set up. With no user, the activity finishes.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            List<Photo> tempPhotos = user.getPhotos();
            if (tempPhotos != null && tempPhotos.size() > 0) {

                this.photos = new ArrayList<>(tempPhotos.size());
                int size = tempPhotos.size();
                for (int i = 0; i < size; i++) {
                    Photo photo = new Photo(Parcel.obtain());
                    photo.setPic(tempPhotos.get(i).getPic());
                    photo.setId(tempPhotos.get(i).getId());
                    photo.setStatus(tempPhotos.get(i).getStatus());

                    this.photos.add(photo);
                }
                setupPager();
            }
        } else {
            finish();
        }


    }

    private void setupPager() {
        // The title is 1-based. Passing false jumps to the start photo without scrolling, and the
        // listener keeps position and title in step with swipes.
        updateTitle(position + 1, photos.size());
        viewPager.setAdapter(new PicPagerAdapter());
        viewPager.setCurrentItem(position, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                PicPreviewActivity.this.position = pos;
                updateTitle(pos + 1, photos.size());
            }
        });
    }

    private void setupClickListeners() {
        exitView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Clicks are ignored while a slide gesture is in progress.
                if (slideCloseLayout.isSliding()) {
                    return;
                }
                exitWithAnimation();
            }
        });

        deleteView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (slideCloseLayout.isSliding()) {
                    return;
                }
                showDeleteDialog();
            }
        });

    }

    private void showLoading() {
        // Any earlier dialog is dismissed first, so at most one is held. It is not cancelable and
        // stays until dismissLoading runs in onDeleteResult.
        dismissLoading();

        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.setCancelable(false);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showDeleteDialog() {
        DelPicBottomDialogFragment fragment = DelPicBottomDialogFragment.newInstance();
        // The listener registered through setCancelListener is what starts deleting the photo at
        // the current position.
        fragment.setCancelListener(() -> deleteCurrentPhoto());
        fragment.show(getSupportFragmentManager(), "DelPicBottomDialogFragment");
    }

    private void deleteCurrentPhoto() {
        UserSession session = UserSession.getInstance();
        // Nothing happens when not logged in. The request carries the photo id as a string plus
        // its path, and the result is observed with this activity as lifecycle owner.
        if (session.isLoggedIn()) {
            Photo photo = photos.get(position);

            showLoading();

            session.updateSessionFlag(String.valueOf(photo.getId()), photo.getPic())
                    .observe(this, aBoolean -> onDeleteResult(aBoolean));

        }
    }

    private void onDeleteResult(Boolean aBoolean) {
        dismissLoading();

        // A null result counts as failure.
        if (aBoolean != null && aBoolean) {
            ToastUtils.show(getString(R.string.delete_success));

            // The position is captured before removal, so the id lookup and the list removal refer
            // to the same photo.
            final int selectPosition = position;

            removePhotoById(photos.get(selectPosition).getId());
            photos.remove(selectPosition);
            if (photos.size() == 0) {
                exitWithAnimation();
                return;
            }
            // Clamps after deleting the last item: with 3 photos at position 2, the size becomes 2
            // and the position becomes 1. Deleting the only photo closes the viewer instead.
            if (position > photos.size() - 1) {
                position = photos.size() - 1;
            }

            Logger.log("===selectPosition >" + position);

            updateTitle(position + 1, photos.size());


            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                // getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every
                // page and the remaining photos show at their new indices.
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        } else {
            ToastUtils.show(getString(R.string.delete_fail));
        }
    }

    /**
     * Removes only the first session photo with this id, then saves the user and posts action 3.
     * If nothing matches, the session is unchanged.
     */
    private void removePhotoById(int id) {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            List<Photo> tempPhotos = user.getPhotos();
            if (tempPhotos != null && tempPhotos.size() > 0) {
                for (int i = 0; i < tempPhotos.size(); i++) {
                    if (id == tempPhotos.get(i).getId()) {
                        tempPhotos.remove(i);
                        UserSession.getInstance().saveUserInfo();
                        UserSession.getInstance().postAction(3);
                        break;
                    }
                }

            }
        }
    }

    private void updateTitle(int index, int total) {
        // A zero index is shown as 1. pic_count receives the index and the total as format
        // arguments.
        if (index == 0) {
            index = 1;
        }

        titleView.setText(getString(R.string.pic_count, index, total));
    }

    private void exitWithAnimation() {
        // No enter animation is used, and picture_anim_exit plays for the leaving activity.
        finish();
        overridePendingTransition(0, R.anim.picture_anim_exit);
    }

    /**
     * Builds one zoomable page per photo, inflating it on demand. A single tap on any page exits
     * the viewer.
     */
    private final class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View containerView = LayoutInflater.from(PicPreviewActivity.this).inflate(R.layout.layout_fb_zoom_image, container, false);
            final ProgressBar progressBar = containerView.findViewById(R.id.pb_loading);
            final ZoomableDraweeView zoomableDraweeView = containerView.findViewById(R.id.zoom_image);
            // 使 ZoomableDraweeView 在进行缩放操作时禁止其父节点拦截 touch 事件
            zoomableDraweeView.setAllowTouchInterceptionWhileZoomed(true);
            // 把 isLongpressEnabled 这个属性设置为 false 可以禁止长按使得 ScaleGestureDetector 工作更加流畅。
            zoomableDraweeView.setIsLongpressEnabled(false);
            zoomableDraweeView.setTapListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    exitWithAnimation();
                    return true;
                }
            });
            zoomableDraweeView.setOnScaleChangeListener(matrix -> {
                onScaleChanged(zoomableDraweeView, matrix);
            });
            // A null path becomes an empty string. Any non-http value is treated as a local file
            // path and turned into a Uri by FileUriUtils, while http values are used as they are.
            String uri = photos.get(position).getPic();
            if (uri == null) {
                uri = "";
            }
            Uri destUri;
            if (!UriSchemeUtils.isHttpUri(Uri.parse(uri))) {
                destUri = FileUriUtils.getUriForFile(getApplicationContext(), new File(uri));
            } else {
                destUri = Uri.parse(uri);
            }

            // The progress bar hides once Fresco sets the final image, and the old controller is
            // passed so Fresco can reuse it.
            zoomableDraweeView.setController((Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String s, ImageInfo f, Animatable animatable) {
                    progressBar.setVisibility(View.GONE);
                }

            }))
                    .setImageRequest(FrescoUtils.buildImageRequestFromUri(destUri))
                    .setOldController(zoomableDraweeView.getController())
                    .build());

            container.addView(containerView);
            return containerView;
        }

        private void onScaleChanged(ZoomableDraweeView zoomableDraweeView, Matrix matrix) {
            if (matrix != null) {
                float currentScale = zoomableDraweeView.getZoomableController().getScaleFactor();
                // Any scale at or above 1.005 counts as zoomed and disables slide-to-close, so
                // drags on a zoomed image don't start a close. The small margin keeps a scale of
                // almost exactly 1 from counting as zoomed.
                boolean scaled = currentScale < 1.005f ? false : true;
                slideCloseLayout.setGestureDisabled(scaled);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof ZoomableDraweeView) {
                ZoomableDraweeView zoomableDraweeView = ((ZoomableDraweeView) object);
                zoomableDraweeView.setController(null);
            }
            // A destroyed page may have left the gesture disabled after a zoom, so it is
            // re-enabled every time.
            slideCloseLayout.setGestureDisabled(false);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
