/*
 * Lists group join requests fetched from the server page by page and lets the user agree to or
 * refuse each one. initData builds the adapter and asks for the first page. The load-more module
 * then asks for later pages, using endTime, the ctime of the last item received, as a cursor kept
 * between calls. Tapping agree or refuse posts that decision, and on success the row is removed;
 * the no-data view appears once no rows remain. While the screen is in front it sets a chatting
 * account on the NIM message service, and it clears that account on pause.
 */
package com.calvevik.date.main.message.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.adapter.GroupApplyAdapter;
import com.calvevik.date.main.message.bean.GroupApplyBean;
import com.calvevik.date.storage.PreferenceStore;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * describe: 群申请
 */
public class GroupApplyActivity extends BaseActivity {

    private FrameLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private RecyclerView applyList;
    private LinearLayout noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataText;

    private GroupApplyAdapter adapter;
    /**
     * Paging cursor. At 0 no page has loaded yet, so the next response replaces the list. After
     * each non-empty page it holds the ctime of that page's last item, which is sent as end_time
     * for the next request.
     */
    private long endTime = 0;
    /**
     * Sent as limit. A page shorter than this is taken as the last page.
     */
    private int pageSize = 20;

    /**
     * Starts the screen with no extras, since requests use only the stored access token.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GroupApplyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_apply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setTitleBar(this, titleBar);
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.fl_title_common);
        backButton = findViewById(R.id.iv_title_common_back);
        titleText = findViewById(R.id.tv_title_common_content);
        applyList = findViewById(R.id.rv_group_apply);
        noDataLayout = findViewById(R.id.ll_common_no_data);
        noDataIcon = findViewById(R.id.iv_common_no_data_icon);
        noDataText = findViewById(R.id.tv_common_no_data_desc);
    }

    @Override
    protected void initData() {
        titleText.setText(getText(R.string.group_apply).toString());

        LinearLayoutManager manager = new LinearLayoutManager(this);
        applyList.setLayoutManager(manager);

        adapter = new GroupApplyAdapter(this);
        applyList.setAdapter(adapter);

        initLoadMore();
        // The first page shows the loading dialog. Later pages, requested by loadMore, pass false
        // and load without it.
        requestApplyList(true);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finish();
            }
        });

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter holds ListBean items from setList and addData, so the cast matches
                // its data.
                GroupApplyBean.ListBean bean = (GroupApplyBean.ListBean) adapter.getData().get(position);

                // The avatar opens the applicant's profile. Each button sends the request's team
                // id and message id with status 0 or 1, plus the row position to drop once the
                // server accepts.
                switch (view.getId()) {
                    case R.id.iv_item_group_apply_avatar:
                        UserDetailActivity.start(GroupApplyActivity.this, bean.getFrom().getUser_id());
                        break;
                    case R.id.btn_item_group_apply_refuse:
                        // 拒绝
                        handleApply(bean.getTeam_id(), bean.getId(), 0, position);
                        break;
                    case R.id.btn_item_group_apply_agree:
                        // 同意
                        handleApply(bean.getTeam_id(), bean.getId(), 1, position);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the fixed "tteam" account as the current P2P chat while visible. onPause resets it
        // to none, so the two calls must stay paired.
        NIMClient.getService(MsgService.class).setChattingAccount("tteam", SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    private void initLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // With this off, scrolling does not trigger load more when the first page doesn't fill the
        // screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadMore() {
        requestApplyList(false);
    }

    private void requestApplyList(boolean isShowDialog) {
        String token = PreferenceStore.getString("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.teamAuditsPath)
                .addParam("access_token", token)
                .addParam("end_time", "" + endTime)
                .addParam("limit", "" + pageSize)
                .execute(new ResponseCallback<GroupApplyBean>(dialogProvider, isShowDialog, false) {
                    @Override
                    public void onSuccess(GroupApplyBean o) {
                        handleResponse((GroupApplyBean) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Marks the footer as failed. endTime is left unchanged, so a retry asks
                        // for the same page again.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void handleResponse(GroupApplyBean result){
                        // Example with pageSize 20: the first call, with endTime 0, gets 20 items,
                        // so the list is replaced, endTime becomes item 20's ctime and
                        // loadMoreComplete is called. The next call gets 7 items, which are
                        // appended; endTime takes the 7th item's ctime, and since 7 < 20,
                        // loadMoreEnd stops further paging.
                        if (endTime == 0) {
                            if (result.getList().size() > 0) {
                                adapter.setList(result.getList());
                                endTime = result.getList().get(result.getList().size() - 1).getCtime();
                            } else {
                                // An empty first page swaps the list for the no-data view.
                                // loadMoreEnd below still runs, because 0 < pageSize.
                                applyList.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // An empty later page leaves both the list and endTime as they were.
                            if (result.getList().size() > 0) {
                                adapter.addData(result.getList());
                                endTime = result.getList().get(result.getList().size() - 1).getCtime();
                            }
                        }

                        if (result.getList().size() < pageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Posts one decision: status 1 agrees and 0 refuses. The response body is not read; a
     * successful call alone removes the row.
     */
    private void handleApply(String teamId, int msgId, int status, int position) {
        String token = PreferenceStore.getString("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.teamToAuditPath)
                .addParam("access_token", token)
                .addParam("msg_id", "" + msgId)
                .addParam("team_id", teamId)
                .addParam("status", "" + status)
                .execute(new ResponseCallback<GroupApplyBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(GroupApplyBean o) {
                        handleResponse((GroupApplyBean) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleResponse(GroupApplyBean result){
                        // position is the index captured when the button was clicked.
                        adapter.removeAt(position);
                        // Once the last row is removed, the list is hidden and the no-data view
                        // shown, the same as for an empty first page.
                        if (adapter.getData().size() == 0) {
                            applyList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
