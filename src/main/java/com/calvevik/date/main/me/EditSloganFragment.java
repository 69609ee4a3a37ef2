/*
 * Edits the profile slogan and writes it into the activity-scoped BasicInfoViewModel as it is
 * typed. The view model is shared with the host activity, which lets it read the text and the
 * saving flag without this fragment saving anything itself.
 */
package com.calvevik.date.main.me;

import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.main.me.viewmodel.BasicInfoViewModel;

public class EditSloganFragment extends BaseDataFragment {

    private EditText sloganInput;
    private TextView limitText;
    private BasicInfoViewModel viewModel;

    public static EditSloganFragment newInstance() {
        return new EditSloganFragment();
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_edit_slogan_layout);
    }

    @Override
    protected void onContentReady() {

        sloganInput = (EditText) findView(R.id.frag_edt_slogan_edt);
        limitText = (TextView) findView(R.id.frag_edt_slogan_limit_tv);
    }

    @Override
    protected void initData() {

        // A clickable root consumes touches on its own background, so they do not reach views
        // beneath this fragment.
        rootView.setClickable(true);
        viewModel = ViewModelProviders.of(requireActivity()).get(BasicInfoViewModel.class);
    }

    @Override
    protected void onDataLoaded() {
        sloganInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Both the stored slogan and the counter use the trimmed text, so spaces alone
                // count as empty and turn the saving flag off.
                String text = s.toString().trim();
                viewModel.setSlogan(text);
                viewModel.setSaving(text.length() > 0);
                // The counter only shows length against 140; no limit is enforced here.
                limitText.setText(text.length() + "/140");
            }
        });
    }
}
