/*
 * Manages the editable text options of a vote in a RecyclerView, starting with two blank options
 * and showing a trailing add row while fewer than four options exist. Each option row's EditText
 * gets the OptionTextWatcher for its index, which writes typed text back into options and notifies
 * the registered listener. Delete, clear and add clicks all go through the adapter's single
 * onClick, which changes options and rebinds every row with notifyDataSetChanged. Callers read the
 * current texts through getOptions and check completeness with allOptionsFilled.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.tools.ToastUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class TextVoteOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private OnOptionTextChangeListener listener;
    /**
     * Option texts in display order; a row's adapter position is its index in this list.
     */
    private List<String> options = new ArrayList<>();
    /**
     * One watcher for each possible option row, four in total, so each row index has its own
     * watcher whose target can be reassigned on every bind.
     */
    private List<OptionTextWatcher> optionWatchers = new ArrayList<>();

    public TextVoteOptionsAdapter(Context context) {
        this.context = context;
        initOptions();
    }

    /**
     * Two blank options match the minimum that removeOption enforces; the four watchers are
     * created up front and reused for the adapter's lifetime.
     */
    private void initOptions() {
        for (int i = 0; i < 2; i++) {
            options.add("");
        }
        for (int i = 0; i < 4; i++) {
            optionWatchers.add(new OptionTextWatcher());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_text_vote_option, parent, false);
            return new AddOptionViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_text_vote_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindOptionViewHolder((OptionViewHolder) holder, position);
        }
    }

    /**
     * The tags carry the row index so onClick knows which option to delete or clear. All four
     * watchers are detached first because a recycled holder may still hold the watcher of the row
     * it showed before, and typing would then write into two option slots. The watcher is attached
     * before setText, so setText itself fires afterTextChanged, which sets the clear button's
     * visibility and stores the same text back into options.
     */
    private void bindOptionViewHolder(OptionViewHolder holder, int position) {
        holder.deleteButton.setTag(position);
        holder.clearTextLayout.setTag(position);
        for (int i = 0; i < optionWatchers.size(); i++) {
            holder.optionEditText.removeTextChangedListener(optionWatchers.get(i));
        }
        OptionTextWatcher watcher = optionWatchers.get(position);
        watcher.position = position;
        watcher.clearLayout = holder.clearTextLayout;
        holder.optionEditText.addTextChangedListener(watcher);
        holder.optionEditText.setText(options.get(position));
    }

    @Override
    public int getItemCount() {
        // With 3 options the count is 4, the last row being the add row; with 4 options no add row
        // is shown.
        if (options.size() < 4) {
            return options.size() + 1;
        }
        return options.size();
    }

    // View type 1 is the trailing "add option" item, shown while fewer than 4 options exist
    @Override
    public int getItemViewType(int position) {
        if (options.size() < 4) {
            if (position >= options.size()) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The delete and clear views carry their row index in the tag set during binding; a click
        // on a view whose id is root adds an option.
        switch (v.getId()) {
            case R.id.root:
                addOption();
                break;
            case R.id.iv_delete_options:
                removeOption((Integer) v.getTag());
                break;
            case R.id.rl_clear_text:
                clearOptionText((Integer) v.getTag());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Rebinding every row reassigns the watchers to their positions; once a fourth option exists,
     * getItemCount stops including the add row.
     */
    private void addOption() {
        options.add("");
        notifyDataSetChanged();
    }

    private void removeOption(int position) {
        // Below two options is refused with a toast, and the list is left unchanged.
        if (options.size() == 2) {
            ToastUtils.show((Object) context.getString(R.string.dynamic_at_least_two_option));
        } else {
            options.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinding after emptying the text makes the row's setText fire its watcher, which hides the
     * clear button.
     */
    private void clearOptionText(int position) {
        options.set(position, "");
        notifyDataSetChanged();
    }

    /**
     * An option that is empty after trimming makes this false, so whitespace-only options count as
     * unfilled.
     */
    public boolean allOptionsFilled() {
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            if (TextUtils.isEmpty(option.trim())) {
                return false;
            }
        }
        return true;
    }

    public void setOptions(List<String> optionList) {
        // Null or empty input is ignored and the current options stay; a list of one is padded
        // with a blank to reach two. The elements are copied into options, not kept as the
        // caller's list.
        if (optionList == null || optionList.size() == 0) return;
        options.clear();
        options.addAll(optionList);
        if (options.size() < 2) {
            for (int i = options.size(); i < 2; i++) {
                options.add("");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own backing list, so a caller that changes it changes the displayed
     * options.
     */
    public List<String> getOptions() {
        return options;
    }

    private class OptionTextWatcher extends SimpleTextWatcher {

        /**
         * Stays -1 until the watcher is first bound; while it is -1, text changes only toggle the
         * clear button and are not stored.
         */
        private int position = -1;
        /**
         * Clear button of the row this watcher is currently bound to; it is replaced on each bind.
         */
        private RelativeLayout clearLayout;

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                setClearVisibility(View.GONE);
            } else {
                setClearVisibility(View.VISIBLE);
            }
            if (position != -1) {
                options.set(position, s.toString());
                notifyOptionTextChange();
            }
        }

        private void setClearVisibility(int visibility) {
            if (clearLayout != null) {
                clearLayout.setVisibility(visibility);
            }
        }
    }

    private void notifyOptionTextChange() {
        if (listener != null) {
            listener.onOptionTextChange();
        }
    }

    public void setOnOptionTextChangeListener(OnOptionTextChangeListener listener) {
        this.listener = listener;
    }

    public interface OnOptionTextChangeListener {

        void onOptionTextChange();

    }

    private class OptionViewHolder extends RecyclerView.ViewHolder {

        private ImageView deleteButton;
        private EditText optionEditText;
        private RelativeLayout clearTextLayout;

        public OptionViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.iv_delete_options);
            optionEditText = itemView.findViewById(R.id.et_option);
            clearTextLayout = itemView.findViewById(R.id.rl_clear_text);
            deleteButton.setOnClickListener(TextVoteOptionsAdapter.this);
            clearTextLayout.setOnClickListener(TextVoteOptionsAdapter.this);
        }
    }

    /**
     * The whole row is the click target; onClick adds an option when the clicked view's id is
     * root.
     */
    private class AddOptionViewHolder extends RecyclerView.ViewHolder {

        public AddOptionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(TextVoteOptionsAdapter.this);
        }
    }

}
