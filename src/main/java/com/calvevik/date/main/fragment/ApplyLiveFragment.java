/*
 * Collects an anchor application: real name, ID card number, one or both application types, and
 * pictures in three slots, of which slot two is sent as the card front and slot three as the card
 * back. Each input change calls updateSubmitButton, which enables submit only when every required
 * input is present. Submit runs a chain: upload slot two, on a non-empty URL upload slot three,
 * then post the form with both URLs, and on success close this screen and open the ending screen.
 * View fields are bound in onContentReady, so initData and onDataLoaded depend on it running
 * first.
 */
package com.calvevik.date.main.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.UploadCommDialogFragment;

import java.util.List;

/**
 * 用户申请主播 填写申请资料 fragment
 */
public class ApplyLiveFragment extends BaseDataFragment {

    private RecyclerView recyclerView;

    /**
     * Starts disabled in initData, and only updateSubmitButton turns it on.
     */
    private TextView btnSubmit;
    /**
     * For each slot, handleUploadResult shows the preview and close icon and hides the placeholder
     * background, and the slot's close handler reverses this.
     */
    private ImageView imgBgOne;
    private ImageView imgUploadOne;
    private ImageView imgCloseOne;
    private ImageView imgBgTwo;
    private ImageView imgUploadTwo;
    private ImageView imgCloseTwo;
    private ImageView imgBgThree;
    private ImageView imgUploadThree;
    private ImageView imgCloseThree;
    /**
     * Tapping a slot's container opens the picker for slot index 0, 1 or 2.
     */
    private RelativeLayout rlOne;
    private RelativeLayout rlTwo;
    private RelativeLayout rlThree;
    private EditText etRealName; // 名字
    private EditText etCardId;

    /**选中图片的本地路径*/
    private String picPathOne = "";
    /**
     * Local path for slot two, sent as the card front; an empty string means no picture.
     */
    private String picPathTwo = "";
    /**
     * Local path for slot three, sent as the card back; an empty string means no picture.
     */
    private String picPathThree = "";
    /**
     * Passed to submitApply as its need argument.
     */
    private String extraParam = "";

    /**身份证正面图 url*/
    private String idcardFrontUrl = "";
    /**身份证反面图 url*/
    private String idcardBackUrl = "";

    private TextView tvTypePersonal; // 申请类型
    private TextView tvTypeVoiceChat; // 申请类型 语音聊天

    /**
     * Rebuilt by submitApply from the two type toggles just before each request.
     */
    private String userTypes = "";

    public static ApplyLiveFragment newInstance() {
        return new ApplyLiveFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_apply_live_layout, container, false);
    }

    @Override
    protected void onContentReady() {

        setTopBarTitle(getString(R.string.add_live));
        setTopBarLeftIconResource(R.drawable.back_black);
        setViewVisible(findView(R.id.base_top_bar_left_iv), true);

        recyclerView = (RecyclerView) findView(R.id.frag_feedback_rv);

        btnSubmit = (TextView) findView(R.id.btn_submit);

        imgBgOne = (ImageView) findView(R.id.img_bg_one);
        imgUploadOne = (ImageView) findView(R.id.img_upload_one);
        imgCloseOne = (ImageView) findView(R.id.img_close_one);

        imgBgTwo = (ImageView) findView(R.id.img_bg_two);
        imgUploadTwo = (ImageView) findView(R.id.img_upload_two);
        imgCloseTwo = (ImageView) findView(R.id.img_close_two);

        imgBgThree = (ImageView) findView(R.id.img_bg_three);
        imgUploadThree = (ImageView) findView(R.id.img_upload_three);
        imgCloseThree = (ImageView) findView(R.id.img_close_three);

        rlOne = (RelativeLayout) findView(R.id.rl_one);
        rlTwo = (RelativeLayout) findView(R.id.rl_two);
        rlThree = (RelativeLayout) findView(R.id.rl_three);

        etRealName = (EditText) findView(R.id.et_input_real_name);
        etCardId = (EditText) findView(R.id.et_input_card_id);

        tvTypePersonal = (TextView) findView(R.id.tv_apply_type_personal);
        tvTypeVoiceChat = (TextView) findView(R.id.tv_apply_type_voice_chat);

    }

    @Override
    protected void initData() {
        // Kept disabled until updateSubmitButton finds every required input filled.
        btnSubmit.setEnabled(false);
    }

    @Override
    protected void onDataLoaded() {

        btnSubmit.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {

                // Starts the upload chain with slot two as the card front; the back upload and the
                // form follow only if each earlier step returns a URL.
                ApplyLiveFragment.this.uploadIdCardFront(picPathTwo);
            }
        });

        rlOne.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // handleUploadResult maps index 0 to slot one, and 1 and 2 to slots two and three.
                ApplyLiveFragment.this.showUploadDialog(0);
            }
        });

        rlTwo.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                ApplyLiveFragment.this.showUploadDialog(1);
            }
        });

        rlThree.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                ApplyLiveFragment.this.showUploadDialog(2);
            }
        });

        imgCloseOne.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // An empty path is what updateSubmitButton reads as an empty slot, so the button
                // is rechecked right after clearing.
                picPathOne = "";
                imgBgOne.setVisibility(View.VISIBLE);
                imgUploadOne.setVisibility(View.GONE);
                imgCloseOne.setVisibility(View.GONE);
                ApplyLiveFragment.this.updateSubmitButton();
            }
        });

        imgCloseTwo.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Emptying slot two disables submit, since the card front picture is required.
                picPathTwo = "";
                imgBgTwo.setVisibility(View.VISIBLE);
                imgUploadTwo.setVisibility(View.GONE);
                imgCloseTwo.setVisibility(View.GONE);
                ApplyLiveFragment.this.updateSubmitButton();
            }
        });

        imgCloseThree.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Emptying slot three disables submit, since the card back picture is required.
                picPathThree = "";
                imgBgThree.setVisibility(View.VISIBLE);
                imgUploadThree.setVisibility(View.GONE);
                imgCloseThree.setVisibility(View.GONE);
                ApplyLiveFragment.this.updateSubmitButton();
            }
        });

        etRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so the button follows the current
                // text.
                ApplyLiveFragment.this.updateSubmitButton();
            }
        });

        etCardId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ApplyLiveFragment.this.updateSubmitButton();
            }
        });

        // 选分类
        tvTypePersonal.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Each tap flips the toggle; the selected state itself is what updateSubmitButton
                // and submitApply read, with no separate field tracking it.
                if (tvTypePersonal.isSelected()) {
                    tvTypePersonal.setSelected(false);
                } else {
                    tvTypePersonal.setSelected(true);
                }
                ApplyLiveFragment.this.updateSubmitButton();
            }
        });

        // 选分类
        tvTypeVoiceChat.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Same flip for the voice chat type, followed by a recheck of the button.
                if (tvTypeVoiceChat.isSelected()) {
                    tvTypeVoiceChat.setSelected(false);
                } else {
                    tvTypeVoiceChat.setSelected(true);
                }
                ApplyLiveFragment.this.updateSubmitButton();
            }
        });

    }

    /**提交申请资料*/
    private void submitApply(String realName, String cardId, String need, String cardPicUrlFront, String cardPicUrlBack) {

        // The token is read from preferences on every submit rather than kept in a field.
        String accessToken = PreferenceStore.getString2("access_token");
        HttpParams base = new HttpParams();

        // Reset first so an earlier attempt's value cannot carry over; personal alone then gives
        // "1", voice chat alone "3", and both "1,3".
        userTypes = "";
        //找到用户选择的申请标签
        if (tvTypePersonal.isSelected() && !tvTypeVoiceChat.isSelected()) {
            userTypes = "1";
        }
        if (tvTypeVoiceChat.isSelected() && !tvTypePersonal.isSelected()) {
            userTypes = "3";
        }
        if (tvTypePersonal.isSelected() && tvTypeVoiceChat.isSelected()) {
            userTypes = "1,3";
        }
        // With neither type selected the string stays empty and no types entry is added.
        if (!TextUtils.isEmpty(userTypes)) {
            // Types travel in the HttpParams passed to execute, while the other form fields are
            // added on the request itself.
            base.put("types", userTypes);
        }

        LiveDataRequest apkVersionRequest = (LiveDataRequest) (
                HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomAuditApplyPath)
                        .addParam("access_token",accessToken)
                        .addParam("real_name",realName)
                        .addParam("number",cardId)
                        .addParam("idcard_front",cardPicUrlFront)
                        .addParam("idcard_back",cardPicUrlBack)
        );

        apkVersionRequest.execute(base).requestResult(
                new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(ApiException error) {
                        // Only the base handling runs on failure; the form stays filled, so
                        // another tap on submit runs the whole chain again, uploads included.
                        super.onError(error);
                    }

                    public void handleResult(CommonBean result) {
                        // Closes this screen, then opens the ending screen using this fragment's
                        // context.
                        ApplyLiveFragment.this.finishHostActivity();
                        CommActivity.startApplyLiveEnding(ApplyLiveFragment.this.requireContext());
                    }
                }
        );

    }

    // 展示弹框选择本地图片
    private void showUploadDialog(int index) {
        UploadCommDialogFragment dialog = UploadCommDialogFragment.newInstance(1, true, false);
        // The listener keeps the slot index, so the picture lands in the slot that was tapped.
        dialog.setResultListener(result -> handleUploadResult(index, result));
        dialog.show(getChildFragmentManager(), "UploadCommDialogFragment");
    }


    // 处理选择图片的结果
    private void handleUploadResult(int index, List<String> pathList) {
        // A cancelled or empty pick leaves the slot and its path unchanged.
        if (pathList == null || pathList.size() <= 0) {
            return;
        }

        if (index == 0) {
            // Only the first path in the list is used.
            picPathOne = pathList.get(0);//本地图片路径
            imgCloseOne.setVisibility(View.VISIBLE);
            imgUploadOne.setVisibility(View.VISIBLE);
            imgBgOne.setVisibility(View.GONE);
            // Glide loads the local file into the preview, cropped to fill it.
            Glide.with(getActivity()).load(picPathOne).dontAnimate().centerCrop().into(imgUploadOne);
        } else if (index == 1) {
            picPathTwo = pathList.get(0);//本地图片路径
            imgCloseTwo.setVisibility(View.VISIBLE);
            imgUploadTwo.setVisibility(View.VISIBLE);
            imgBgTwo.setVisibility(View.GONE);
            Glide.with(getActivity()).load(picPathTwo).dontAnimate().centerCrop().into(imgUploadTwo);
        } else {
            // Any index other than 0 or 1 fills slot three.
            picPathThree = pathList.get(0);//本地图片路径
            imgCloseThree.setVisibility(View.VISIBLE);
            imgUploadThree.setVisibility(View.VISIBLE);
            imgBgThree.setVisibility(View.GONE);
            Glide.with(getActivity()).load(picPathThree).dontAnimate().centerCrop().into(imgUploadThree);
        }

        // Rechecked after each pick, since a filled slot may be the last missing input.
        updateSubmitButton();
    }


    /**上传文件*/
    public void uploadIdCardFront(String path) {

        // Cleared before uploading so a URL from an earlier attempt is never sent alongside a new
        // back picture.
        idcardFrontUrl = "";

        // The result arrives through an observer tied to this fragment's lifecycle;
        // onFrontUploaded treats an empty result as a failed upload.
        UserSession.getInstance().fetchSessionNotice(path).observe(this, result -> {
            onFrontUploaded(result);
        });

        showLoading(false);

    }

    /**处理上传结果*/
    private void onFrontUploaded(String url) {

        // A non-empty URL moves on to the back picture; anything else stops the chain with a toast
        // and no form is posted.
        if (!TextUtils.isEmpty(url)) {

            idcardFrontUrl = url;

            //继续上传 反面图片
            uploadIdCardBack(picPathThree);

        } else {

            idcardFrontUrl = "";
            //上传 正面图片 失败
            ToastUtils.show(getString(R.string.upload_fail));
        }

    }


    /**上传文件*/
    public void uploadIdCardBack(String path) {

        // Cleared for the same reason as the front URL, so only this attempt's result can reach
        // submitApply.
        idcardBackUrl = "";

        // 共用正面图片的上传路径
        UserSession.getInstance().fetchSessionNotice(path).observe(this, result -> {
            onBackUploaded(result);
        });

        showLoading(false);

    }

    /**处理上传结果*/
    private void onBackUploaded(String url) {

        // An empty URL stops the chain here with a toast, and the front URL already stored is not
        // sent.
        if (!TextUtils.isEmpty(url)) {
            idcardBackUrl = url;

            boolean canSubmit = true;

            // Both URLs are checked again before posting; the front one was stored by
            // onFrontUploaded earlier in this same chain.
            if (idcardFrontUrl.length() <= 0) {
                canSubmit = false;
            }
            if (idcardBackUrl.length() <= 0) {
                canSubmit = false;
            }

            if (canSubmit) {
                //提交 申请数据
                submitApply(
                        etRealName.getText().toString(),
                        etCardId.getText().toString(),
                        extraParam,
                        idcardFrontUrl,
                        idcardBackUrl
                );
            } else {
                ToastUtils.show(getActivity().getResources().getString(R.string.pic_upload_failure));
            }
        } else {
            idcardBackUrl = "";
            //上传 反面图片 失败
            ToastUtils.show(getString(R.string.upload_fail));
        }

    }

    // 根据输入内容更新提交按钮的可用状态
    private void updateSubmitButton() {

        // Both fields are trimmed, so spaces alone do not count as input.
        String tempRealName = etRealName.getText().toString().trim();
        String tempCardId = etCardId.getText().toString().trim();

        boolean canSubmit = true;

        if (tempRealName.length() <= 0) {
            canSubmit = false;
        }
        // The card number needs at least 16 characters after trimming: 15 keeps submit disabled,
        // 18 passes.
        if (tempCardId.length() <= 15) {
            canSubmit = false;
        }
        // Slots two and three are required because they are the two pictures the submit chain
        // uploads.
        if (picPathTwo.length() <= 0) {
            canSubmit = false;
        }
        if (picPathThree.length() <= 0) {
            canSubmit = false;
        }
        // At least one application type must be selected; either or both is enough.
        if (!tvTypePersonal.isSelected() && !tvTypeVoiceChat.isSelected()) {
            canSubmit = false;
        }

        if (canSubmit) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }

    }
}
