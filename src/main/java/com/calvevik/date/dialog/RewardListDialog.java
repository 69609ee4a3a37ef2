/*
 * Shows a paged list of senders who rewarded a user for a given reward id, fetched through
 * HttpClient. initView sets the header, creates the page state and adapter, registers load-more
 * and requests the first page. bindListeners runs after it because it needs the adapter. Each
 * response replaces the list on the first page or appends to it on later pages, decides whether
 * more pages remain, and advances pageInfo, which every request reads.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.main.adapter.RewardListAdapter;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.RewardListBean;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class RewardListDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView closeButton;
    private TextView nameView;
    private TextView duoView;
    private RecyclerView rewardListView;

    private String uid;
    private int rewardId;
    private String name;
    private String shadowFlag;

    private PageInfo pageInfo;
    private RewardListAdapter adapter;

    public RewardListDialog(Context context, String uid, int rewardId, String name) {
        // The short form passes "0" as shadowFlag, so shadow rows cannot be opened.
        this(context, uid, rewardId, name, "0");
    }

    public RewardListDialog(Context context, String uid, int rewardId, String name, String shadowFlag) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_reward_list);
        this.context = context;
        this.uid = uid;
        this.rewardId = rewardId;
        this.name = name;
        this.shadowFlag = shadowFlag;
        bindViews();
        initView();
        bindListeners();
    }

    private void bindViews() {
        closeButton = findViewById(R.id.iv_reward_list_close);
        nameView = findViewById(R.id.tv_reward_list_name);
        duoView = findViewById(R.id.tv_reward_list_duo);
        rewardListView = findViewById(R.id.rv_reward_list);
    }

    private void initView() {
        // The heading is the name followed directly by the resource text. A null name would appear
        // as "null".
        nameView.setText(name + context.getText(R.string.for_love_reward_list).toString());

        pageInfo = new PageInfo();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        rewardListView.setLayoutManager(layoutManager);

        adapter = new RewardListAdapter(context);
        rewardListView.setAdapter(adapter);

        setupLoadMore();

        // Load reward list
        loadRewardList();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RewardListBean.ListBean bean = (RewardListBean.ListBean) adapter.getData().get(position);
                // A shadow row opens only when shadowFlag is exactly "1", and any other value
                // ignores the tap. Non-shadow rows always open the sender's page through from_uid.
                if (bean.getIsShadow() == 1 && !"1".equals(shadowFlag))
                    return;

                // 跳转用户简要页
                UserDetailActivity.startFromLive(context, bean.getFrom_uid(), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button uses this listener, so any click here closes the dialog.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                reloadData();
            }
        });

        // Auto load-more calls reloadData as the list nears its end. Disabling it when the page is
        // not full stops further requests when the first page does not fill the list.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void reloadData() {
        loadRewardList();
    }

    private void loadRewardList() {
        String access_token = PreferenceStore.getString("access_token");
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        // The request sends the stored access token, the user id, the reward id as rid, and page
        // and limit from pageInfo. A LoadingDialog is handed to the callback through the provider.
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomGiftRankPath)
                .addParam("access_token", access_token)
                .addParam("uid", uid)
                .addParam("rid", "" + rewardId)
                .addParam("page", "" + pageInfo.page)
                .addParam("limit", "" + pageInfo.pageSize)
                .execute(new ResponseCallback<RewardListBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(RewardListBean data) {
                        RewardListBean bean = (RewardListBean) data;
                        handleRewardList(bean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // A failure on the first page goes only to the base handler. A failure on
                        // a later page marks the load-more footer as failed. pageInfo is not
                        // advanced in either case, so the next attempt asks for the same page.
                        if (!pageInfo.isFirstPage()) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    public void handleRewardList(RewardListBean bean) {
                        if (pageInfo.isFirstPage()) {
                            duoView.setText(bean.getTotal() + context.getText(R.string.duo).toString());
                            adapter.setNewInstance(bean.getList());
                        } else {
                            adapter.addData(bean.getList());
                        }

                        // A page shorter than pageSize counts as the last one. With a pageSize of
                        // 20, a reply of 12 rows calls loadMoreEnd, while exactly 20 rows calls
                        // loadMoreComplete so another page can load.
                        if (bean.getList().size() < pageInfo.pageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }

                        pageInfo.nextPage();
                    }
                });
    }
}
