/*
 * Shows a flex-wrapped grid of labels without a top bar and exchanges selection changes with other
 * screens through EventBus. initData registers the fragment on the default bus and fills the
 * adapter with nine blank label beans. A tap marks the label selected and posts a MsgEvent of type
 * 50 carrying that bean. A type 51 event received on the main thread clears the selected flag on
 * matching labels. Registration in initData is balanced by unregistering in onDestroy.
 */
package com.calvevik.date.main.me;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.PersonalLabelBean;
import com.calvevik.date.main.me.adapter.UserDetailLabelAdapter;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人标签 分类选择标签页面
 */

public class PersonalLabelTypeFragment extends BaseDataFragment {

    private RecyclerView labelList;
    private UserDetailLabelAdapter labelAdapter;

    protected @Override
    boolean hasTopBar() {
        return false;
    }

    protected @Override
    View createEmptyView(@NonNull ViewGroup parent) {
        View emptyView = LayoutInflater.from(requireActivity()).inflate(R.layout.empty_user_label_layout, parent, false);
        return emptyView;
    }

    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_personal_label_type, parent, false);
    }

    @Override
    protected void onContentReady() {
        labelList = (RecyclerView) findView(R.id.rv_personal_label_type);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy. EventBus rejects registering the same
        // subscriber twice, so initData must run only once per instance.
        EventBus.getDefault().register(this);
        labelAdapter = new UserDetailLabelAdapter(requireContext(), false);
        labelList.setLayoutManager(new FlexboxLayoutManager(requireContext()));
        labelList.setAdapter(labelAdapter);
        fillDefaultLabels();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        labelAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                PersonalLabelBean titleBean = (PersonalLabelBean) adapter.getItem(position);
                titleBean.setSelected(true);
                // Selection is only ever turned on here; it is cleared only when a type 51 event
                // arrives.
                adapter.notifyDataSetChanged();

                MsgEvent event = new MsgEvent();
                event.setType(50);
                event.setLabelBean(titleBean);
                EventBus.getDefault().post(event);

            }
        });
    }


    /**
     * Nine beans are created with their default fields, with no id or label set.
     */
    private void fillDefaultLabels() {
        List<PersonalLabelBean> labelList = new ArrayList<>();
        labelList.add(new PersonalLabelBean());
        labelList.add(new PersonalLabelBean());
        labelList.add(new PersonalLabelBean());
        labelList.add(new PersonalLabelBean());
        labelList.add(new PersonalLabelBean());
        labelList.add(new PersonalLabelBean());
        labelList.add(new PersonalLabelBean());
        labelList.add(new PersonalLabelBean());
        labelList.add(new PersonalLabelBean());
        labelAdapter.setList(labelList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event.getType() == 51) {

            // The event's bean is cleared, and so is every list entry whose label equals it.
            // TextUtils.equals counts two null labels as equal.
            PersonalLabelBean selectLabelBean = event.getLabelBean();
            selectLabelBean.setSelected(false);
            for (int i = 0; i < labelAdapter.getData().size(); i++) {
                if (TextUtils.equals(selectLabelBean.getLabel(), labelAdapter.getData().get(i).getLabel())) {
                    labelAdapter.getData().get(i).setSelected(false);
                    labelAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
