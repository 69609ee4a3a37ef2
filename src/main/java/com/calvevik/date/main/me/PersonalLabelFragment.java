/*
 * Lets the signed-in user choose personal labels, with at most one label selected. initData shows
 * the user's current tags in the selected list and requests the full label list from the server.
 * The click handlers set up in onDataLoaded move labels between the two adapters and keep each
 * bean's selected flag and the "n/1" counter in step. The complete button sends the chosen ids,
 * posts a MsgEvent of type 50 on EventBus and closes the host activity.
 */
package com.calvevik.date.main.me;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.PersonalLabelBean;
import com.calvevik.date.main.bean.UserLabelBean;
import com.calvevik.date.main.http.user.Tags;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.adapter.UserDetailLabelAdapter;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人标签 选择标签页面
 */

public class PersonalLabelFragment extends BaseDataFragment {

    private TextView completeButton;
    private RecyclerView labelList;
    private RecyclerView allLabelList;
    private UserDetailLabelAdapter allLabelAdapter;
    private UserDetailLabelAdapter selectedAdapter;
    private TextView labelIndexText;
    /**
     * Holds the selected ids joined by commas, without the surrounding brackets.
     */
    private String selectedTagJson;

    /**
     * Backing list for allLabelAdapter. Each successful loadLabels appends to it.
     */
    private final ArrayList<PersonalLabelBean> allLabels = new ArrayList<>();
    private LinearLayout emptyLayout;
    private RelativeLayout selectLayout;
    private UserInfo userInfo;

    public static PersonalLabelFragment newInstance() {
        return new PersonalLabelFragment();
    }

    protected @Override
    boolean hasTopBar() {
        return true;
    }

    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_personal_label, parent, false);
    }

    @Override
    protected void onContentReady() {

        setTopBarTitle(getString(R.string.personal_label));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        labelList = (RecyclerView) findView(R.id.rv_personal_label);
        completeButton = (TextView) findView(R.id.tv_personal_label_complete);
        allLabelList = (RecyclerView) findView(R.id.recycle_all_label);
        labelIndexText = (TextView) findView(R.id.tv_label_index);
        emptyLayout = (LinearLayout) findView(R.id.ll_label_empty);
        selectLayout = (RelativeLayout) findView(R.id.rl_select_label);
    }


    @Override
    protected void initData() {
        // If no user is stored, neither visibility branch below runs, but the label list is still
        // requested.
        userInfo = UserSession.getInstance().getUser();
        selectedAdapter = new UserDetailLabelAdapter(requireContext(), true);
        labelList.setLayoutManager(new FlexboxLayoutManager(requireContext()));
        labelList.setAdapter(selectedAdapter);

        allLabelAdapter = new UserDetailLabelAdapter(requireContext(), false);
        allLabelList.setLayoutManager(new FlexboxLayoutManager(requireContext()));
        allLabelList.setAdapter(allLabelAdapter);

        if (userInfo != null) {
            if (userInfo.getTags().size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                labelList.setVisibility(View.VISIBLE);
                selectLayout.setVisibility(View.VISIBLE);
                // This local list shadows the labelList RecyclerView field for the rest of the
                // block.
                ArrayList<PersonalLabelBean> labelList = new ArrayList<>();
                for (int i = 0; i < userInfo.getTags().size(); i++) {
                    PersonalLabelBean tagBean = new PersonalLabelBean();
                    tagBean.setId(userInfo.getTags().get(i).getId());
                    // The current tags start out selected so they show as chosen; loadLabels marks
                    // the matching server labels the same way by id.
                    tagBean.setSelected(true);
                    tagBean.setLabel(userInfo.getTags().get(i).getName());
                    labelList.add(tagBean);
                }
                selectedAdapter.setList(labelList);

            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                labelList.setVisibility(View.GONE);
                selectLayout.setVisibility(View.GONE);
            }
        }


        loadLabels();

    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        selectedAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PersonalLabelBean titleBean = (PersonalLabelBean) adapter.getItem(position);
                // The tapped label is removed from the selected list, and the counter is updated
                // from the remaining count; tapping the only label shows "0/1".
                adapter.removeAt(position);
                labelIndexText.setText(adapter.getItemCount() + "/1");
                titleBean.setSelected(false);
                for (int i = 0; i < allLabelAdapter.getData().size(); i++) {
                    // Entries in the full list are matched by label text here, while the full-list
                    // handler matches by id.
                    if (TextUtils.equals(titleBean.getLabel(), allLabelAdapter.getData().get(i).getLabel())) {
                        allLabelAdapter.getData().get(i).setSelected(false);
                        allLabelAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        allLabelAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PersonalLabelBean titleBean = (PersonalLabelBean) adapter.getItem(position);
                // Tapping a label that is already selected, matched by id, deselects it and
                // removes it from the selected list. The early return then skips the add path.
                Iterator<PersonalLabelBean> iterator = selectedAdapter.getData().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getId() == titleBean.getId()) {
                        titleBean.setSelected(false);
                        iterator.remove();
                        selectedAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        labelIndexText.setText(selectedAdapter.getItemCount() + "/1");
                        return;
                    }
                }

                // The limit is one. With one label already chosen, tapping another only shows the
                // tip with the value 1 and changes nothing.
                if (selectedAdapter.getItemCount() >= 1) {
                    ToastUtils.show((Object) requireContext().getString(R.string.label_size_tips, 1));
                } else {
                    titleBean.setSelected(true);
                    // The same bean object is added, so its selected flag is shared by both lists.
                    selectedAdapter.addData(titleBean);
                    labelIndexText.setText(selectedAdapter.getItemCount() + "/1");
                    // Shows the selected area, which initData hides when the user had no tags.
                    emptyLayout.setVisibility(View.GONE);
                    labelList.setVisibility(View.VISIBLE);
                    selectLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        completeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // The analytics event is sent on every tap, before submitLabels checks whether
                // anything is selected.
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent168);
                submitLabels();
            }
        });
    }

    private void loadLabels() {
        String accessToken = PreferenceStore.getString2("access_token");
        getDisposables().add(((LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.tagListPath).addParam("access_token", accessToken))
                .requestResult(new HttpCallback2<UserLabelBean>() {
                    @Override
                    public void onSuccess(UserLabelBean userLabelBean) {
                        // Only the first group of the response is used, so getList() must be
                        // non-empty. If its items are null, the adapter still receives allLabels
                        // unchanged.
                        List<UserLabelBean.ListBean.ItemsBean> itemsBeans = userLabelBean.getList().get(0).getItems();
                        if (itemsBeans != null) {
                            for (int i = 0; i < itemsBeans.size(); i++) {
                                PersonalLabelBean tagBean = new PersonalLabelBean();
                                tagBean.setLabel(itemsBeans.get(i).getName());
                                tagBean.setId(itemsBeans.get(i).getId());
                                if (userInfo != null) {
                                    for (Tags tags : userInfo.getTags()) {
                                        // A server label counts as selected when its id matches
                                        // any of the user's current tags.
                                        if (tags.getId() == itemsBeans.get(i).getId()) {
                                            tagBean.setSelected(true);
                                        }
                                    }
                                }
                                allLabels.add(tagBean);
                            }
                        }
                        allLabelAdapter.setList(allLabels);
                        labelIndexText.setText(selectedAdapter.getItemCount() + "/1");
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show((Object) e.getMessage());
                    }
                }));

    }


    private void submitLabels() {
        StringBuilder stringBuilder = new StringBuilder();
        List<PersonalLabelBean> selectLabelList = selectedAdapter.getData();
        if (selectLabelList.size() > 0) {
            for (PersonalLabelBean labelBean : selectLabelList) {
                stringBuilder.append(labelBean.getId()).append(",");
            }
            // Removes the trailing comma. For example, ids 3 and 9 give "3,9," and then "3,9",
            // which is sent as "[3,9]".
            selectedTagJson = stringBuilder.substring(0, stringBuilder.length() - 1);
            String accessToken = PreferenceStore.getString2("access_token");

            getDisposables().add(((LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.tagSetPath)
                    .addParam("access_token", accessToken)
                    .addParam("tag_json", "[" + selectedTagJson + "]"))
                    .requestResult(new HttpCallback2<CommonBean>() {
                        @Override
                        public void onSuccess(CommonBean commonBean) {
                            if (userInfo != null && userInfo.isFemale()) {
                                ToastUtils.show((Object) PersonalLabelFragment.this.getString(R.string.setting_private_pwd_success));
                            } else {
                                ToastUtils.show((Object) PersonalLabelFragment.this.getString(R.string.setting_private_pwd_success));

                            }
                            MsgEvent event = new MsgEvent();
                            event.setType(50);
                            // The event carries the selected adapter's data list itself, and the
                            // host activity is finished right after posting.
                            event.setLabelList(selectLabelList);
                            EventBus.getDefault().post(event);
                            finishHostActivity();
                        }

                        @Override
                        public void onError(ApiException e) {
                            ToastUtils.show((Object) e.getMessage());
                        }
                    }));
        } else {
            // With nothing selected, no request is sent and only the empty hint toast is shown.
            ToastUtils.show((Object) getString(R.string.label_empty_hint));
        }
    }
}
