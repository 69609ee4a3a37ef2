/*
 * Shows a full-screen, horizontally paged preview of the Photo list passed in the launching
 * Intent, with a scale-and-fade entry animation and a slide-to-close gesture that fades the
 * background and top bar. The field position holds the page being shown. It drives the "n of
 * total" title and the first-layout video autoplay, and it is updated whenever scrolling settles.
 * Tapping an item opens an upload picker for the upload entry, or a delete confirmation for any
 * other item. Deletes use one of two server calls chosen by the item's id, then shrink the local
 * list, update the cached user profile and move to a valid page. Playback follows the lifecycle:
 * readied on resume, stopped on pause, released on destroy.
 */
package com.calvevik.date.main.me.preview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.home.adapter.PicVideoPreviewAdapter;
import com.calvevik.date.main.home.ui.ExoPicVideoRecyclerView;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.view.ItemClickListener;
import com.calvevik.date.view.SlideCloseLayout;
import com.calvevik.date.view.dialog.DelPicBottomDialogFragment;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.calvevik.date.view.dialog.UploadPicDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料 图片、视频预览
 */
public class PicVideoPreviewActivity extends AppCompatActivity {

    /**
     * Its isSliding state makes the exit button ignore taps while a slide-to-close drag is in
     * progress.
     */
    private SlideCloseLayout slideCloseLayout;
    private View backgroundView;
    private ImageView exitImageView;
    private ImageView deleteImageView;
    private TextView titleTextView;
    private ExoPicVideoRecyclerView recyclerView;
    private TextView operateTextView;

    private PicVideoPreviewAdapter adapter;
    /**
     * When true the delete icon is hidden and disabled; start3 always sets it.
     */
    private boolean isPreview;
    /**
     * Index of the page on screen: it starts from the "position" extra (default 0) and is replaced
     * by the first visible item each time a scroll comes to rest.
     */
    private int position;
    /**
     * The same list reference is handed to the adapter and to the recycler view's play list, so
     * removals here are followed by adapter notifications.
     */
    private List<Photo> photos = new ArrayList<>();
    private Disposable disposable;
    private LoadingDialogFragment loadingDialog;
    /**
     * Read from the "from" extra and used only as an adapter constructor argument.
     */
    private boolean isFromFlag;

    /**
     * Alphas recorded at the last slide step, so that onRestoreOffset fades back in from where the
     * drag left them rather than from zero.
     */
    private float savedImageAlpha;
    private float savedBackgroundAlpha;

    /**
     * True from the start of the entry animation until its end action runs; the back key is
     * swallowed meanwhile.
     */
    private boolean isAnimating;

    /**
     * 始终以预览模式打开
     */
    public static void start3(FragmentActivity context, ArrayList<Photo> list, int position, boolean isFromFlag) {
        Intent intent = new Intent(context, PicVideoPreviewActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("data", list);
        intent.putExtra("is_preview", true);
        intent.putExtra("from", isFromFlag);
        context.startActivity(intent);
        // Turning off the system transition leaves the container's own scale-in in initViews as
        // the only entry animation.
        context.overridePendingTransition(0,0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Intent intent = getIntent();
        if (intent != null) {
            isPreview = intent.getBooleanExtra("is_preview", false);
            ArrayList<Photo> list = intent.getParcelableArrayListExtra("data");
            // Without a list the activity finishes and returns before any view is looked up, which
            // is why onResume, onPause and onDestroy check recyclerView for null.
            if (list == null) {
                exit();
                return;
            }
            photos.addAll(list);
            position = intent.getIntExtra("position", 0);
            isFromFlag = intent.getBooleanExtra("from", false);
        }

        initViews();
        initRecyclerView();
        initListeners();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isAnimating is set the key is consumed and nothing closes, so the entry animation
        // cannot be cut short.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAnimating) {
                return true;
            }
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // Routes back presses through exit() so the activity leaves with picture_anim_exit rather
        // than the default transition.
        exit();
    }

    private void initViews() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();

        FrameLayout layout = findViewById(R.id.act_piv_preview_fl);
        // ImmersionBar adjusts the top bar frame for the status bar height, so the icons are not
        // drawn under the status bar.
        ImmersionBar.setTitleBar(PicVideoPreviewActivity.this, layout);

        backgroundView = findViewById(R.id.background_view);
        // The background starts transparent and is faded to full over 500 ms by onAnimationStart,
        // while the container scales and fades from 0 to 1 over 300 ms.
        backgroundView.setAlpha(0);

        ConstraintLayout constraintLayout = findViewById(R.id.act_pic_container_cl);
        constraintLayout.setAlpha(0f);
        constraintLayout.setScaleX(0f);
        constraintLayout.setScaleY(0f);

        // Set before start() so a back press in the first frame is already blocked; cleared by
        // onAnimationEnd.
        isAnimating = true;
        constraintLayout.animate().scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setDuration(300)
                .withStartAction(this::onAnimationStart)
                .withEndAction(this::onAnimationEnd)
                .start();

        recyclerView = findViewById(R.id.rv_pic_video_preview);
        titleTextView = findViewById(R.id.act_pic_preview_title_tv);
        deleteImageView = findViewById(R.id.act_pic_preview_del_iv);
        operateTextView = findViewById(R.id.tv_pic_video_preview_operate);

        if (isPreview) {
            deleteImageView.setVisibility(View.GONE);
            deleteImageView.setEnabled(false);
        }

        exitImageView = findViewById(R.id.act_pic_preview_exit_iv);

        slideCloseLayout = findViewById(R.id.act_pic_preview_scl);
        slideCloseLayout.setGradualBackground(getWindow().getDecorView().getBackground());
        slideCloseLayout.setListener(new SlideCloseLayout.SlideCloseListener() {

            @Override
            public void onClosed() {
                // Finishes with no transition, unlike exit(), which plays picture_anim_exit.
                finish();
                overridePendingTransition(0,0);
            }

            @Override
            public void onSlideOffset(float offset) {
                // The top bar fades faster than the background: at offset 0.1 the background alpha
                // is 0.6 and the bar's is 0.5; the bar reaches 0 at offset 0.2 and the background
                // at 0.25.
                backgroundView.setAlpha(1.0f - offset * 4);
                layout.setAlpha(1.0f - offset * 5);

                savedImageAlpha = layout.getAlpha();
                savedBackgroundAlpha = backgroundView.getAlpha();

                // Play controls are hidden during the drag and shown again in onRestored.
                adapter.refreshPlayControl(false);
            }

            @Override
            public void onRestored() {
                backgroundView.setAlpha(1.0f);
                layout.setAlpha(1.0f);
                adapter.refreshPlayControl(true);
            }

            @Override
            public void onRestoreOffset(float offset) {
                // Linear interpolation from the saved alpha back to 1: with a saved 0.6 and offset
                // 0.5 this gives 0.6 + 0.4 × 0.5 = 0.8, and offset 1 gives 1.0.
                backgroundView.setAlpha(savedBackgroundAlpha + (1.0f - savedBackgroundAlpha) * offset);
                layout.setAlpha(savedImageAlpha + (1.0f - savedImageAlpha) * offset);
            }
        });

    }

    private void onAnimationStart() {
        backgroundView.animate().alpha(1.0f)
                .setDuration(500)
                .start();
    }

    private void onAnimationEnd() {
        isAnimating = false;
    }

    private void initRecyclerView() {

        // A horizontal LinearLayoutManager with PagerSnapHelper settles each swipe on one whole
        // item, so the first visible position is the current page.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        // 使用 PagerSnapHelper
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        adapter = new PicVideoPreviewAdapter(this, recyclerView, isFromFlag);
        recyclerView.setAdapter(adapter);

        adapter.setPhotos(photos);
        adapter.notifyDataSetChanged();

        // Jumps without animation to the starting index taken from the Intent.
        recyclerView.scrollToPosition(position);

        recyclerView.setPlayList(photos);

        initScrollListener();

    }

    private void initScrollListener() {
        // The title shows a 1-based index: position 2 in a list of 5 gives (3, 5).
        updateTitle(position + 1, photos.size());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is handled, so the title and position change once per
                // settled swipe rather than on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止滚动
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // 获取第一个可见 item 的位置
                    position = layoutManager.findFirstVisibleItemPosition();
                    // findFirstVisibleItemPosition can return RecyclerView.NO_POSITION (-1); the
                    // sum is then 0, which updateTitle clamps to 1.
                    updateTitle(position + 1, photos.size());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initListeners() {

        // One-shot listener: it removes itself after the first layout. A starting video therefore
        // begins playing only once, after its item views exist.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 类型 2 为视频
                if (photos.get(position).getType() == 2) {
                    recyclerView.onReady();
                    recyclerView.playVideo(true, position);
                }
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // po is the index of the tapped item in photos.
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int po) {
                // 类型 1000 为上传入口
                if (photos.get(po).getType() == 1000) {
                    showUploadDialog();
                }else {
                    showDeleteDialog(po);
                }
            }
        });
        // SafeClickListener wraps the click; exit is skipped while a slide is in progress so the
        // two ways of closing do not overlap.
        exitImageView.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onClickEvent(View view) {
                if (slideCloseLayout.isSliding()) {
                    return;
                }
                exit();
            }
        });

        deleteImageView.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onClickEvent(View view) {
                if (slideCloseLayout.isSliding()) {
                    return;
                }
            }
        });

    }

    private void showLoading() {
        // Dismissing first keeps at most one loading dialog open and referenced; it cannot be
        // cancelled by the user, so only dismissLoading closes it.
        dismissLoading();
        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.setCancelable(false);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    private void dismissLoading() {
        // The field is cleared after dismissal, so repeat calls do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    private void showDeleteDialog(int po) {
        DelPicBottomDialogFragment bottomDialogFragment = DelPicBottomDialogFragment.newInstance();
        // deletePhoto runs when the dialog invokes the listener registered through
        // setCancelListener, with the index captured at tap time.
        bottomDialogFragment.setCancelListener(() -> {
            deletePhoto(po);
        });
        bottomDialogFragment.show(getSupportFragmentManager(), "DelPicBottomDialogFragment");
    }

    /**
     * The parameter shadows the field, so every callback below uses the index captured when the
     * item was tapped. When logged out the method returns before any loading dialog is shown.
     */
    private void deletePhoto(int position) {

        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        final Photo photo = photos.get(position);
        showLoading();
        // id 8888 为用户视频
        if (photo.getId() == 8888) {
            // The request sends the session access token and the item's pic as auditUrl; the
            // response is observed against this activity's lifecycle.
            LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiUrl("/user/auth/deleteUserVideo"))
                    .addParam("access_token", UserSession.getInstance().getAccessToken())
                    .addParam("auditUrl", photo.getPic());
            LiveData<LiveDataRespData<CommonBean>> commonBeanLive = request.requestLiveData(CommonBean.class, true);
            if (commonBeanLive != null) {
                commonBeanLive.observe(this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        handleDeleteResponse((LiveDataRespData<CommonBean>) o);
                    }

                    public void handleDeleteResponse(LiveDataRespData<CommonBean> liveDataRespData) {
                        dismissLoading();

                        // On success playback is stopped first, then the item is removed. The
                        // cached profile's video is cleared and saved, action 13 is posted only
                        // for status 1, and the user is refreshed.
                        if (liveDataRespData.success) {
                            recyclerView.stop();

                            ToastUtils.show(getString(R.string.delete_success));
                            photos.remove(position);

                            UserInfo userInfo = UserSession.getInstance().getUser();
                            if (userInfo != null) {
                                userInfo.user_video = null;
                                UserSession.getInstance().saveUserInfo();

                                if (photo.getStatus() == 1) {
                                    UserSession.getInstance().postAction(13);
                                }

                                UserSession.getInstance().refreshUser(false);
                            }

                            // An empty list closes the screen before the adapter is notified.
                            if (photos.size() == 0) {
                                exit();
                                return;
                            }

                            adapter.notifyItemRemoved(position);
                            adapter.notifyDataSetChanged();

                            // Clamps the page after removal: with 3 items, deleting index 2 leaves
                            // size 2, so it scrolls to 1 with title "2 of 2"; deleting index 0
                            // scrolls to 0 with title "1 of 2".
                            if (position >= photos.size()) {
                                recyclerView.scrollToPosition(photos.size() - 1);
                                updateTitle(photos.size(), photos.size());
                            } else {
                                recyclerView.scrollToPosition(position);
                                updateTitle(position + 1, photos.size());
                            }
                        } else {
                            ToastUtils.show(getString(R.string.delete_fail));
                        }
                    }
                });
            }
        } else{
            // Items other than the user video go through updateSessionFlag with the id as a string
            // and the pic; its Boolean result is handled in onDeleteResult.
            UserSession.getInstance().updateSessionFlag(String.valueOf(photo.getId()), photo.getPic()).observe(this, result -> {
                onDeleteResult(position, result);
            });
        }
        
    }

    private void onDeleteResult(int position, Boolean result) {
        dismissLoading();

        // A null result is treated the same as false, showing the failure toast.
        if (result != null && result) {
            recyclerView.stop();

            ToastUtils.show(getString(R.string.delete_success));
            // This must run before photos.remove because it reads the id from the item still at
            // that index.
            removePhotoFromUser(photos.get(position).getId());
            photos.remove(position);

            if (photos.size() == 0) {
                exit();
                return;
            }

            adapter.notifyItemRemoved(position);
            adapter.notifyDataSetChanged();

            if (position >= photos.size()) {
                recyclerView.scrollToPosition(photos.size() - 1);
                updateTitle(photos.size(), photos.size());
            } else {
                recyclerView.scrollToPosition(position);
                updateTitle(position + 1, photos.size());
            }

        } else {
            ToastUtils.show(getString(R.string.delete_fail));
        }
    }

    /**
     * Removes the first photo in the cached profile whose id matches, then saves and posts action
     * 3. With no user, no photos or no match nothing is saved or posted.
     */
    private void removePhotoFromUser(int id) {

        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }

        // This local list shadows the field and refers to the profile's photos, not the previewed
        // ones.
        List<Photo> photos = userInfo.getPhotos();

        if (photos == null || photos.size() <= 0) {
            return;
        }

        for (int i = 0; i < photos.size(); i++) {
            if (id == photos.get(i).getId()) {
                photos.remove(i);
                UserSession.getInstance().saveUserInfo();
                UserSession.getInstance().postAction(3);
                return;
            }
        }

    }

    private void updateTitle(int currentPosition, int itemsSize) {
        if (currentPosition == 0) {
            currentPosition = 1;
        }
        // Formats the title through the pic_count string with the current index and the total.
        titleTextView.setText(getString(R.string.pic_count, currentPosition, itemsSize));
    }


    private void exit() {
        finish();
        // No enter animation; the leaving screen plays picture_anim_exit.
        overridePendingTransition(0,R.anim.picture_anim_exit);
    }
    private void showUploadDialog() {

        UploadPicDialogFragment dialogFragment = UploadPicDialogFragment.newInstance(1, true, true);
        dialogFragment.setResultListener(list -> {
            onPicSelected(list);
        });
        // The result listener forwards the selected entries to onPicSelected.
        dialogFragment.show(getSupportFragmentManager(), "UserAvatarDialogFragment");
    }

    private void onPicSelected(List list) {
        if (list != null && list.size() > 0) {
            // Only the first selected entry is used, and it is cast to a String path.
            String path = (String) list.get(0);
            uploadPic(path);
        }
    }

    private void uploadPic(String path) {
        // When logged out nothing is uploaded and no loading dialog appears.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        showLoading();
        // A non-empty result from fetchSessionText is treated as success and set as the new
        // avatar.
        UserSession.getInstance().fetchSessionText(path).observe(this, result -> {
            onAvatarUploaded(result);
        });
    }

    private void onAvatarUploaded(String result) {

        // On success the cached profile's avatar is set and saved and action 8 is posted (skipped
        // with no cached user). The result is logged, and the first previewed item takes the new
        // image whichever item was tapped.
        if (!TextUtils.isEmpty(result)) {
            UserInfo userInfo = UserSession.getInstance().getUser();
            if (userInfo != null) {
                userInfo.setAvatar(result);
                UserSession.getInstance().saveUserInfo();
                UserSession.getInstance().postAction(8);
            }
            Logger.logAvatar(result);
            updateFirstPic(result);
            ToastUtils.show(getString(R.string.upload_success));
        } else {
            ToastUtils.show(getString(R.string.upload_fail));
        }

        // Runs after either branch, so the loading dialog shown by uploadPic is always closed.
        dismissLoading();

    }

    private void updateFirstPic(String result) {
        // Replaces index 0 in place and rebinds the whole adapter; it relies on the list holding
        // at least one item.
        photos.get(0).setPic(result);
        adapter.setPhotos(photos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the early return in onCreate when the Intent had no list.
        if (recyclerView != null) {
            recyclerView.onReady();
        }

        Logger.logEvent("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            recyclerView.onStop();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dispose only runs when a subscription was stored in the field.
        if (disposable != null) {
            disposable.dispose();
        }
        if (recyclerView != null) {
            // Releases the recycler view's playback after the activity is destroyed.
            recyclerView.release();
        }

        Logger.logEvent("onDestroy");
    }

    private int getLayoutId() {
        return R.layout.activity_pic_video_preview;
    }

}
