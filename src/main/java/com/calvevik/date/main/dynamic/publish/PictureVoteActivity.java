/*
 * Edits a picture vote made of a description of up to 500 characters and two to four images, then
 * hands the result to the caller through EventBus and closes. An existing vote arrives in the
 * "vote_info" extra; otherwise only a title from "vote_title" pre-fills the description. The
 * picker is opened with request code 100, and its result is merged into PictureVoteOptionsAdapter
 * in onActivityResult. Each text or picture change re-runs updateCompleteState, which enables the
 * complete button only when the description is non-blank and the adapter reports enough pictures.
 * Completing posts TaggedValue(2, info) with vote type 2, and delete posts TaggedValue(3).
 */
package com.calvevik.date.main.dynamic.publish;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.main.dynamic.adapter.PictureVoteOptionsAdapter;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.main.dynamic.bean.VoteInfo;
import com.calvevik.date.main.dynamic.state.TaggedValue;
import com.calvevik.date.main.dynamic.view.TopBarHolder;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PictureUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureVoteActivity extends BaseActivity {

    private EditText descInput;
    private RecyclerView optionsView;
    private TextView tipsView;
    private TextView completeView;
    private TextView deleteView;

    private PictureVoteOptionsAdapter optionsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_vote;
    }

    @Override
    protected void initView() {
        initDialogProvider();
        tipsView = findViewById(R.id.tv_picture_tips);
        descInput = findViewById(R.id.et_description);
        optionsView = findViewById(R.id.rv_vote_options);
        completeView = findViewById(R.id.tv_complete);
        deleteView = findViewById(R.id.tv_delete);
        // Images are laid out three per row.
        optionsView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void initDialogProvider() {
        ImmersionBar.setTitleBar(this, findViewById(R.id.fl_top_bar));
        TopBarHolder topBarHolder = new TopBarHolder(findViewById(R.id.fl_top_bar));
        topBarHolder.setLeftIcon(R.drawable.back_black);
        topBarHolder.setTitle(getString(R.string.dynamic_edit_vote));
        topBarHolder.setBackVisible(true);
        topBarHolder.setLeftClickListener(new SafeClickListener() {

            @Override
            protected void onClickEvent(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        showTipsText();
        initOptions();
        loadVoteInfo();
    }

    private void showTipsText() {
        String frontText = getString(R.string.dynamic_picture_vote_tips_prefix);
        String colorText = getString(R.string.dynamic_picture_vote_tips_infix);
        String afterText = getString(R.string.dynamic_picture_vote_tips_suffix);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(frontText + colorText + afterText);
        // The span covers exactly the infix. Its start is the total length minus the suffix and
        // infix lengths, which equals the prefix length, and its end adds the infix length. With
        // lengths 4, 2 and 6 the total is 12, so the span runs from 4 to 6.
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the color too.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_fb)), (frontText + colorText + afterText).length() - afterText.length() - colorText.length(), (frontText + colorText + afterText).length() - afterText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsView.setText(spannableString);
    }

    private void initOptions() {
        optionsAdapter = new PictureVoteOptionsAdapter(this);
        optionsView.setAdapter(optionsAdapter);
    }

    private void loadVoteInfo() {
        // A missing extra yields null, which falls back to the title-only branch.
        VoteInfo voteInfo = (VoteInfo) getIntent().getSerializableExtra("vote_info");
        if (voteInfo == null) {
            String title = getIntent().getStringExtra("vote_title");
            descInput.setText(title);
            descInput.setSelection(descInput.length());
        } else {
            descInput.setText(voteInfo.getVoteTitle());
            descInput.setSelection(descInput.length());
            optionsAdapter.setPictures(voteInfo.getVoteOptions());
            // Recomputed here because the restored title and pictures may already meet the
            // completion rule.
            updateCompleteState();
        }
    }

    @Override
    protected void initListener() {
        completeView.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onClickEvent(View view) {
                submitVote();
            }
        });
        deleteView.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onClickEvent(View view) {
                // Code 3 tells the receiver to drop the vote before this screen closes.
                EventBus.getDefault().post(new TaggedValue(3));
                finish();
            }
        });
        descInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String inputWord = s.toString();
                // Text over 500 characters is cut. The setText in trimDescription fires this
                // watcher again with exactly 500 characters, and that second pass runs
                // updateCompleteState.
                if (inputWord.length() > 500) {
                    trimDescription(inputWord);
                } else {
                    updateCompleteState();
                }
            }
        });
        optionsAdapter.setPictureActionListener(new PictureVoteOptionsAdapter.OnPictureActionListener() {

            @Override
            public void onAddClick() {
                pickImages();
            }

            @Override
            public void onPictureRemoved() {
                updateCompleteState();
            }

            @Override
            public void onPictureClick(int position) {
                PicPreviewActivity.launchPreview(PictureVoteActivity.this, optionsAdapter.getPictures(), position);
            }
        });
    }

    private void pickImages() {
        // With nothing chosen, the picker requires 2 to 4 images. Otherwise there is no minimum
        // and the maximum is the remaining slots, so 3 chosen pictures allow at most 1 more.
        int selectedCount = optionsAdapter.getPictureCount();
        int minImageCount = 2;
        int maxImageCount = 4;
        if (selectedCount != 0) {
            maxImageCount = 4 - selectedCount;
            minImageCount = 0;
        }
        // Request code 100 must match the check in onActivityResult.
        PictureUtils.openPickerFromActivity(this, minImageCount, maxImageCount, true, false, 100);
    }

    private void submitVote() {
        VoteInfo info = new VoteInfo();
        // Type 2 marks a picture vote; TextVoteActivity uses 1.
        info.setVoteType(2);
        info.setVoteTitle(descInput.getText().toString().trim());
        info.setVoteOptions(optionsAdapter.getPictures());
        EventBus.getDefault().post(new TaggedValue(2, info));
        finish();
    }

    private void trimDescription(String inputWord) {
        descInput.setText(inputWord.substring(0, 500));
        descInput.setSelection(descInput.length());
        // The toast depends on the trimmed length. For example, 505 characters whose last 10 are
        // spaces are still cut to 500, but they trim to 495, so no message is shown.
        if (inputWord.trim().length() > 500) {
            ToastUtils.showMessage(getString(R.string.dynamic_over_text_hint));
        }
    }

    private void updateCompleteState() {
        if (isDescriptionNotEmpty() && optionsAdapter.hasMinimumPictures()) {
            completeView.setEnabled(true);
        } else {
            completeView.setEnabled(false);
        }
    }

    private boolean isDescriptionNotEmpty() {
        // A description of only whitespace counts as empty.
        return !TextUtils.isEmpty(descInput.getText().toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, other request codes and a null intent leave the pictures unchanged.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            List<String> images = new ArrayList<>();
            for (int i = 0; i < medias.size(); i++) {
                String path;
                // On Android 10 and later the Q path is used, and earlier the compressed path. If
                // the chosen path is empty, the media's original path is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10 以上适配
                    path = medias.get(i).getAndroidQToPath();
                } else {
                    path = medias.get(i).getCompressPath();
                }

                if (!TextUtils.isEmpty(path)) {
                    images.add(path);
                } else {
                    images.add(medias.get(i).getPath());
                }
            }
            // An empty adapter takes the list as its whole content; otherwise the new images are
            // added to the existing ones.
            if (optionsAdapter.getPictureCount() == 0) {
                optionsAdapter.setPictures(images);
            } else {
                optionsAdapter.addPictures(images);
            }
            updateCompleteState();
        }
    }
}
