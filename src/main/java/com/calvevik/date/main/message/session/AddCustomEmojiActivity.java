/*
 * Manages the user's custom emoji, a list of image URLs shown in a four-column grid whose first
 * cell is always an add placeholder. loadCustomEmojis fetches the list, and bindEmojis prepends
 * the placeholder. Tapping the placeholder asks for storage permission and opens the picker; the
 * chosen file is uploaded to OSS with fresh STS credentials, and its URL is inserted right after
 * the placeholder. In edit mode, tapped cells collect in selectedEmojis; moving them to the front
 * or deleting them builds a new order in emojiList and posts it as a JSON array. On success,
 * onEmojisSaved applies the same change to the adapter data and posts a type-26 MsgEvent.
 */
package com.calvevik.date.main.message.session;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.dialog.ConfirmDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.message.adapter.EmojiCustomAdapter;
import com.calvevik.date.main.message.bean.CustomEmojiBean;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.PictureStyles;
import com.calvevik.date.view.AnimationCallback;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class AddCustomEmojiActivity extends BaseActivity {

    private FrameLayout titleLayout;
    private ImageView backButton;
    private TextView titleContent;
    private TextView rightButton;
    private RecyclerView emojiRecyclerView;
    private TextView moveToFrontButton;
    private TextView deleteButton;
    private EmojiCustomAdapter emojiAdapter;
    /**
     * Picker results from the latest onActivityResult; each entry is passed to uploadToOss in
     * turn.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private FrameLayout bottomLayout;
    /**
     * URLs toggled in edit mode, kept in tap order, which is the order they take at the front
     * after a move. It is emptied only after a successful save.
     */
    private List<String> selectedEmojis = new ArrayList<>();
    private List<String> pendingEmojis = new ArrayList<>();
    /**
     * Scratch copy of the adapter data used to build the next save request. It is cleared on both
     * success and failure, so the next move or delete starts from an empty list before appending.
     */
    private List<String> emojiList = new ArrayList<>();

    /**
     * whether the RecyclerView is in the edit state
     */
    private boolean editMode;

    /**
     * The OSS key of the file currently being uploaded.
     */
    private String uploadKey;
    /**
     * Subscription handle for the in-flight upload so it can be cancelled on destroy.
     */
    private Disposable uploadDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_custom_emoji;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setTitleBar(this, titleLayout);
    }

    @Override
    protected void initView() {
        titleLayout = (FrameLayout) findViewById(R.id.fl_title_common);
        backButton = (ImageView) findViewById(R.id.iv_title_common_back);
        titleContent = (TextView) findViewById(R.id.tv_title_common_content);
        rightButton = (TextView) findViewById(R.id.tv_title_common_right);

        emojiRecyclerView = (RecyclerView) findViewById(R.id.rv_add_custom_emoji);

        moveToFrontButton = (TextView) findViewById(R.id.tv_add_custom_emoji_move_to_the_front);
        deleteButton = (TextView) findViewById(R.id.tv_add_custom_emoji_delete);
        bottomLayout = (FrameLayout) findViewById(R.id.fl__add_custom_emoji_bottom);
    }

    @Override
    protected void initData() {
        // With the placeholder at position 0, the first row holds the add cell plus three emojis.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        emojiRecyclerView.setLayoutManager(layoutManager);

        emojiAdapter = new EmojiCustomAdapter(this);
        emojiRecyclerView.setAdapter(emojiAdapter);

        loadCustomEmojis();
    }

    @Override
    protected void initListener() {
        //click event for the first item (add button)
        emojiAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 always holds the "calvevik_cus_emoji_add" placeholder, so only that
                // cell starts the permission and picker flow.
                if (position == 0) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });

        //child click event of the remaining items: toggles their selection
        emojiAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String emojiUrl = (String) adapter.getData().get(position);
                // Selection is matched by string value, so duplicate URLs in the grid would share
                // one selection state.
                if (selectedEmojis.contains(emojiUrl)) {
                    selectedEmojis.remove(emojiUrl);
                } else {
                    selectedEmojis.add(emojiUrl);
                }

                // Only the move button's colour tracks whether anything is selected; the delete
                // button's look is not changed here.
                if (selectedEmojis.size() > 0) {
                    moveToFrontButton.setTextColor(ContextCompat.getColor(AddCustomEmojiActivity.this, R.color.black_pale));
                } else {
                    moveToFrontButton.setTextColor(ContextCompat.getColor(AddCustomEmojiActivity.this, R.color.gray_text));
                }
            }
        });

        moveToFrontButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (selectedEmojis.size() > 0) {
                    //build the new order: selected emojis move to the front
                    List<String> allEmojis = emojiAdapter.getData();
                    // emojiList is empty at this point because every save clears it, so it now
                    // holds the full adapter data with the placeholder at index 0.
                    emojiList.addAll(allEmojis);

                    // Removing the selected URLs leaves the placeholder at index 0, so inserting
                    // at 1 puts them right after it. Example: data [add, A, B, C] with selection
                    // [C, A] becomes [add, B] and then [add, C, A, B], and the request sends
                    // ["C","A","B"].
                    for (int i = 0; i < selectedEmojis.size(); i++) {
                        if (emojiList.contains(selectedEmojis.get(i))) {
                            emojiList.remove(selectedEmojis.get(i));
                        }
                    }

                    emojiList.addAll(1, selectedEmojis);

                    //update request
                    uploadEmojis(toJsonArray(emojiList), 0);
                }
            }
        });

        deleteButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        if (selectedEmojis.size() > 0) {
                            // The delete itself runs only from the dialog's onStop callback, after
                            // the user confirms.
                            initDialogProvider();

                        }
                    }
                });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        rightButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Branch on the current mode; the flag is flipped only after the adapter, button
                // text and bottom bar have been switched.
                if (editMode) {
                    // The range starts at 1 so the placeholder cell is never redrawn. The payload
                    // string tells the adapter which state to draw: "calvevik1" when leaving edit
                    // mode, "calvevik0" when entering it.
                    emojiAdapter.notifyItemRangeChanged(1, emojiAdapter.getData().size(), "calvevik1");
                    rightButton.setText(getText(R.string.edit).toString());
                    bottomLayout.setVisibility(View.GONE);
                    // selectedEmojis is not cleared when leaving edit mode; it is only emptied by
                    // a successful save.
                    emojiAdapter.setSelectMode(false);
                } else {
                    emojiAdapter.notifyItemRangeChanged(1, emojiAdapter.getData().size(), "calvevik0");
                    rightButton.setText(getText(R.string.complete).toString());
                    bottomLayout.setVisibility(View.VISIBLE);
                    emojiAdapter.setSelectMode(true);
                }
                editMode = !editMode;
            }
        });
    }

    private void initDialogProvider() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getText(R.string.cus_emoji_delete_hint).toString(), 1);
        confirmDialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                // Same filtering as move-to-front but without reinserting the selection, so the
                // request carries every remaining URL. Mode 1 makes onEmojisSaved drop the
                // selection locally.
                List<String> allEmojis = emojiAdapter.getData();
                emojiList.addAll(allEmojis);

                for (int i = 0; i < selectedEmojis.size(); i++) {
                    if (emojiList.contains(selectedEmojis.get(i))) {
                        emojiList.remove(selectedEmojis.get(i));
                    }
                }
                //update request
                uploadEmojis(toJsonArray(emojiList), 1);
            }
        });
        confirmDialog.show();
    }

    private void loadCustomEmojis() {
        String accessToken = PreferenceStore.getString2("access_token");
        // Each request reads the access token from PreferenceStore at call time rather than
        // caching it.
        LiveDataRequest liveDataRequest = HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.stickerListPath);
        liveDataRequest.addParam("access_token", accessToken).execute(new ResponseCallback<CustomEmojiBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CustomEmojiBean resp) {
                bindEmojis(resp);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }
        });
    }

    /**
     * data is the JSON array string without the placeholder; delete picks how onEmojisSaved
     * mirrors the change (0 move to front, 1 remove).
     */
    private void uploadEmojis(String data, int delete) {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest liveDataRequest = HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.stickerEditPath);
        liveDataRequest.addParam("access_token", accessToken)
                .addParam("sticker", data)
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean resp) {
                        onEmojisSaved(resp, delete);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Clearing emojiList keeps a retry from appending onto this request's
                        // copy; selectedEmojis is kept, so the user can retry the same action.
                        emojiList.clear();
                        pendingEmojis.clear();
                    }
                });
    }

    private void bindEmojis(CustomEmojiBean resp) {
        // The count is taken before the placeholder is added, so it counts real emojis only; for
        // an empty list the title is left as set in the layout.
        if (resp.getList().size() > 0) {
            titleContent.setText(getText(R.string.add_emoji).toString() + "(" + resp.getList().size() + ")");
        }
        // The placeholder is added to the response list itself, which then goes to the adapter.
        // toJsonArray filters it back out before any save.
        resp.getList().add(0, "calvevik_cus_emoji_add");
        emojiAdapter.setList(resp.getList());
    }

    /**
     * Repeats the server-side change on the adapter's own data list rather than on emojiList, then
     * redraws the whole grid.
     */
    private void onEmojisSaved(CommonBean resp, int delete) {
        List<String> allEmojis = emojiAdapter.getData();
        for (int i = 0; i < selectedEmojis.size(); i++) {
            if (allEmojis.contains(selectedEmojis.get(i))) {
                allEmojis.remove(selectedEmojis.get(i));
            }
        }

        if (delete == 0) {
            // Reinserted at index 1 so the placeholder stays first, giving the same order that was
            // sent to the server.
            allEmojis.addAll(1, selectedEmojis);
        }

        emojiAdapter.setList(allEmojis);
        emojiAdapter.notifyDataSetChanged();

        if (allEmojis.size() > 0) {
            // The minus one leaves out the placeholder. Example: [add, C, A, B] shows "(3)".
            titleContent.setText(getText(R.string.add_emoji).toString() + "(" + (allEmojis.size() - 1) + ")");
        } else {
            titleContent.setText(getText(R.string.add_emoji).toString());
        }

        // All working lists are reset so the next selection starts empty.
        emojiList.clear();
        selectedEmojis.clear();
        pendingEmojis.clear();

        MsgEvent msgEvent = new MsgEvent();
        // Same event type as the one posted after a successful upload.
        msgEvent.setType(26);
        EventBus.getDefault().post(msgEvent);
    }

    private void uploadToOss(String path) {
        String fileName = OssUtils.getUniqueFileName(path);
        // The key is kept in the field because uploadWithSts and onUploadResult both build the
        // public URL from uploadKey, not from this local value.
        uploadKey = OssUtils.getCustomEmojiDir() + fileName;
        Logger.debug(uploadKey);
        uploadAndSave(path, uploadKey);
    }

    private void uploadAndSave(String path, String key) {
        // Cancels any earlier upload subscription first. When several files are picked, a later
        // call can replace uploadKey and cancel the earlier chain before it reports a result.
        disposeUpload();
        showLoading(false);
        // Chain: fetch STS credentials, upload and follow-up request in uploadWithSts, then
        // ResponseTransformer. The final response goes to onUploadResult; any error from any step
        // goes to onUploadError.
        uploadDisposable = Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials())
                .flatMap((Function<HttpResp, SingleSource<HttpResp>>) resp -> uploadWithSts(key, path, resp))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) resp -> onUploadResult(resp),
                        (Consumer<Throwable>) error -> onUploadError(error));
    }

    /**
     * Runs only if the STS response succeeded and carries a model. It caches the credentials, sets
     * up the uploader and uploads the file, and state 0 counts as success. In that case it returns
     * the profile request's deletePhoto call, carrying the file's URL, as the next step's
     * response. Every other path returns a new HttpResp, and its isSuccessful result decides in
     * onUploadResult whether the grid changes.
     */
    private SingleSource<HttpResp> uploadWithSts(String key, String path, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            StsModel model = (StsModel) resp.getInfo();
            if (model != null) {
                StsCache.getInstance().setCachedSts(model);
                OssUploader.getInstance().initClient(model);
                int state = OssUploader.getInstance().uploadFile(key, path);
                if (state == 0) {
                    Logger.info("上传oss 成功");
                    String accessToken = PreferenceStore.getString2("access_token");
                    ProfileRequest profileRequest = new UserService2().profile().withToken(accessToken);

                    // File.separator is "/" on Android, so this joins the endpoint and the key
                    // with a slash.
                    profileRequest.setImageUrl(ServerConfig.baseUrl + ServerConfig.ossEndpoint
                            + File.separator + uploadKey);

                    return Single.fromObservable(profileRequest.deletePhoto());
                }
            }
        }
        return Single.just(new HttpResp());
    }

    /**
     * On success the URL is rebuilt exactly as in uploadWithSts and inserted at index 1, behind
     * the placeholder. Example: [add, A, B] becomes [add, N, A, B], and the title shows "(3)".
     * Otherwise the server message is toasted.
     */
    private void onUploadResult(HttpResp resp) throws Exception {
        hideLoading();
        if (resp.isSuccessful()) {
            List<String> emojis = new ArrayList<>();
            emojis.add(ServerConfig.baseUrl
                    + ServerConfig.ossEndpoint
                    + File.separator
                    + uploadKey);

            emojiAdapter.addData(1, emojis);
            titleContent.setText(getText(R.string.add_emoji).toString()
                    + "(" + (emojiAdapter.getData().size() - 1) + ")");

            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(26);
            EventBus.getDefault().post(msgEvent);
        } else {
            ToastUtils.show((Object) resp.getMsg());
        }
    }

    /**
     * Reached for a failed STS fetch, an exception thrown during the upload, or an error surfaced
     * by the transformer. In each case it hides the loading view and shows a generic failure
     * toast.
     */
    private void onUploadError(Throwable error) throws Exception {
        hideLoading();
        ToastUtils.show(getString(R.string.request_fail));
    }

    private void openPicker() {
        // Request code 188 must match the case handled in onActivityResult. The picker is set to
        // images only with compression on and cropping off.
        PictureSelector.create(AddCustomEmojiActivity.this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .imageEngine(GlideConfig.getInstance())
                .setPictureStyle(PictureStyles.createPictureStyle(this))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .selectionMode(1)
                .isSingleDirectReturn(true)
                .isOpenClickSound(false)
                .hideBottomControls(true)
                .isEnableCrop(false)
                .isPreviewImage(true)
                .isCompress(true)
                .withAspectRatio(1, 1)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    // 有压缩路径时优先使用压缩路径
                    for (LocalMedia media : selectedMedia) {
                        Logger.debug("压缩---->" + media.getCompressPath());
                        Logger.debug("原图---->" + media.getPath());
                        Logger.debug("裁剪---->" + media.getCutPath());
                        // A non-empty compressed path always wins; otherwise the fallback is
                        // getAndroidQToPath on API 29 and above and getPath below that.
                        if (Build.VERSION.SDK_INT >= 29) {
                            uploadToOss(TextUtils.isEmpty(media.getCompressPath()) ? media.getAndroidQToPath() : media.getCompressPath());
                        } else {
                            uploadToOss(TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A grant opens the picker. A denial that still allows a rationale shows a toast. A denial
     * without rationale shows the settings tips, listing this permission's display name.
     */
    private void requestPermission(String name) {
        List<String> permissions = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(name).subscribe(new Consumer<com.tbruyelle.rxpermissions2.Permission>() {
            @Override
            public void accept(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
                if (permission.granted) {
                    openPicker();
                } else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
                } else {
                    permissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                    PermissionSettingsUtils.showPermissionTips(AddCustomEmojiActivity.this, new ArrayList<>(permissions));
                }
            }
        });
    }

    /**
     * Skips the placeholder, so it is never sent to the server. Example: [add, C, A] gives
     * ["C","A"]; an empty list gives "[]".
     */
    private String toJsonArray(List<String> emojis) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < emojis.size(); i++) {
            if (!TextUtils.equals("calvevik_cus_emoji_add", emojis.get(i))) {
                array.put(emojis.get(i));
            }
        }
        return array.toString();
    }

    /**
     * Called before each new upload and from onDestroy. It is a no-op before the first upload,
     * when the field is still null.
     */
    private void disposeUpload() {
        Disposable disposable = uploadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeUpload();
    }
}
