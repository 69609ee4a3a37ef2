/*
 * Shows a bottom dialog of common phrases, with one tab and one page per phrase type, loaded
 * through a VideoDataSourceViewModel scoped to the host activity. The text and type given to
 * newInstance travel as arguments, are read back in handleArguments, and are handed to every page
 * fragment. Tabs and pager are linked to each other before any page exists. Pages are built when
 * the type list arrives, and the dialog closes itself when the view model publishes a phrase event
 * whose content is still unhandled.
 */
package com.calvevik.date.main.home.videorecord.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.R;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.main.bean.ShortVideoCommWords;
import com.calvevik.date.main.home.adapter.CommFragmentStatePagerAdapter;
import com.calvevik.date.main.home.videorecord.publish.commwords.BaseCommWordsFragment;
import com.calvevik.date.main.home.viewmodel.VideoDataSourceViewModel;
import com.calvevik.date.main.http.shortvideo.model.VideoCommWordsType;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用语弹框.
 */

public class CommWordsDialogFragment extends BaseDialogFragment {

    private String text;
    private String type;
    private VideoDataSourceViewModel viewModel;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Values go into the arguments bundle so handleArguments can read them back, including after
     * the fragment is recreated.
     */
    public static CommWordsDialogFragment newInstance(String text, String type) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("type", type);
        CommWordsDialogFragment fragment = new CommWordsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        text = args.getString("text");
        type = args.getString("type");
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1.0F, 0.65F);
    }

    @Override
    protected void initView(View root) {
        tabLayout = findView(root, R.id.dialog_short_video_comm_text_tab_layout);
        viewPager = findView(root, R.id.dialog_short_video_comm_text_vp);
    }

    @Override
    protected void initData() {
        FragmentActivity fa = requireActivity();
        // Scoped to the activity, so this dialog shares data with any other screen in that
        // activity that asks for the same view-model class.
        viewModel = ViewModelProviders.of(fa, RepositoryFactory.createVideoViewModelFactory(requireContext())).get(VideoDataSourceViewModel.class);
        // The two listeners keep tab selection and pager position in step in both directions.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Filled inside the types observer in the same order as the tabs, so tab i shows page i.
        List<Fragment> fragments = new ArrayList<>();
        viewModel.getCommWordsData().observe(this, new Observer<Event<ShortVideoCommWords>>() {
            @Override
            public void onChanged(@Nullable Event<ShortVideoCommWords> event) {
                if (event != null) {
                    // The dialog is dismissed only when the event still carries content that has
                    // not been handled.
                    ShortVideoCommWords commWords = event.getContentIfNotHandled();
                    if (commWords != null) {
                        dismiss();
                    }
                }
            }
        });
        viewModel.getCommWordsTypes().observe(this, new Observer<CommRespData<List<VideoCommWordsType>>>() {
            @Override
            public void onChanged(@Nullable CommRespData<List<VideoCommWordsType>> response) {
                if (response.success) {
                    List<VideoCommWordsType> typeList = response.mData;
                    if (typeList != null) {
                        int size = typeList.size();
                        for (int i = 0; i < size; i++) {
                            VideoCommWordsType type = typeList.get(i);
                            tabLayout.addTab(tabLayout.newTab().setText(type.name));
                            // Each page gets the type's name, the initial text and the dialog's
                            // own type field. The loop variable named type shadows that field,
                            // hence the qualified access.
                            fragments.add(BaseCommWordsFragment.newInstance(type.name, text, CommWordsDialogFragment.this.type));
                        }
                        CommFragmentStatePagerAdapter<Fragment> adapter =
                                new CommFragmentStatePagerAdapter<>(getChildFragmentManager());
                        adapter.setFragments(fragments);
                        viewPager.setAdapter(adapter);
                    }
                } else {
                    // An errorCode of -1 shows the generic request-failed text. Any other code
                    // shows the server's errorMsg.
                    if (response.errorCode == -1) {
                        ToastUtils.show(getString(R.string.request_fail));
                    } else {
                        ToastUtils.show(response.errorMsg);
                    }
                }
            }
        });
        // Loads the types only when there is no cached value, no data, or a failed response. A
        // cached successful value reaches the observer registered above without a new request.
        CommRespData<List<VideoCommWordsType>> response = viewModel.getCommWordsTypes().getValue();
        if (response == null || response.mData == null || !response.success) {
            viewModel.loadCommWordsTypes();
        }
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_short_video_comm_text_layout;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }
}
