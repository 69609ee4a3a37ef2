/*
 * Edits a text vote made of a description of up to 500 characters and option texts held in
 * TextVoteOptionsAdapter, and returns it to the caller through EventBus. It reads "vote_info" or
 * "vote_title" from the intent and re-checks completion after each description or option edit. On
 * complete it posts TaggedValue(2, info) with vote type 1; delete posts TaggedValue(3) and closes.
 * The complete button is enabled only while the trimmed description is non-empty and the adapter
 * reports all options filled.
 */
package com.calvevik.date.main.dynamic.publish;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.main.dynamic.adapter.TextVoteOptionsAdapter;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.main.dynamic.bean.VoteInfo;
import com.calvevik.date.main.dynamic.state.TaggedValue;
import com.calvevik.date.main.dynamic.view.TopBarHolder;
import com.calvevik.date.tools.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

public class TextVoteActivity extends BaseActivity {

    private EditText descInput;
    private RecyclerView optionsView;
    private TextView completeView;
    private TextView deleteView;

    private TextVoteOptionsAdapter optionsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_vote;
    }

    @Override
    protected void initView() {
        initDialogProvider();
        descInput = findViewById(R.id.et_description);
        optionsView = findViewById(R.id.rv_vote_options);
        completeView = findViewById(R.id.tv_complete);
        deleteView = findViewById(R.id.tv_delete);
        // Options are listed one per row.
        optionsView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        initAdapter();
        loadVoteInfo();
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

    private void initAdapter() {
        optionsAdapter = new TextVoteOptionsAdapter(this);
        optionsView.setAdapter(optionsAdapter);
    }

    private void loadVoteInfo() {
        VoteInfo voteInfo = (VoteInfo) getIntent().getSerializableExtra("vote_info");
        // When no vote is passed, only the title is pre-filled and the options stay as the adapter
        // creates them.
        if (voteInfo == null) {
            String title = getIntent().getStringExtra("vote_title");
            descInput.setText(title);
            descInput.setSelection(descInput.length());
        } else {
            descInput.setText(voteInfo.getVoteTitle());
            descInput.setSelection(descInput.length());
            // For an existing vote, its title and options are restored into the editor.
            optionsAdapter.setOptions(voteInfo.getVoteOptions());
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
                // Code 3 asks the receiver to remove the vote before this screen closes.
                EventBus.getDefault().post(new TaggedValue(3));
                finish();
            }
        });
        descInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String inputWord = s.toString();
                // Text beyond 500 characters is cut. The resulting setText fires this watcher
                // again with 500 characters, and that pass runs updateCompleteState.
                if (inputWord.length() > 500) {
                    trimDescription(inputWord);
                } else {
                    updateCompleteState();
                }
            }
        });

        // Each option edit re-evaluates the button, so the button tracks the options as well as
        // the description.
        optionsAdapter.setOnOptionTextChangeListener(this::updateCompleteState);
    }

    private void submitVote() {
        VoteInfo info = new VoteInfo();
        // Type 1 marks a text vote, against type 2 in PictureVoteActivity.
        info.setVoteType(1);
        info.setVoteTitle(descInput.getText().toString().trim());
        info.setVoteOptions(optionsAdapter.getOptions());
        EventBus.getDefault().post(new TaggedValue(2, info));
        finish();
    }

    private void trimDescription(String inputWord) {
        descInput.setText(inputWord.substring(0, 500));
        descInput.setSelection(descInput.length());
        // The message is shown only when the text is still too long after trimming whitespace; the
        // cut to 500 happens either way.
        if (inputWord.trim().length() > 500) {
            ToastUtils.showMessage(getString(R.string.dynamic_over_text_hint));
        }
    }

    private void updateCompleteState() {
        // Both conditions must hold. For example, a filled description with one empty option keeps
        // the button disabled.
        if (isDescriptionNotEmpty() && optionsAdapter.allOptionsFilled()) {
            completeView.setEnabled(true);
        } else {
            completeView.setEnabled(false);
        }
    }

    private boolean isDescriptionNotEmpty() {
        return !TextUtils.isEmpty(descInput.getText().toString().trim());
    }
}
