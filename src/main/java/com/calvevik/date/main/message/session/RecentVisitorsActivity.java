/*
 * Shows the current user's recent visitors as a paged list loaded from the access-log endpoint, 20
 * entries per request. The field endTime is the paging cursor: loadVisitors sends it, and
 * handleVisitors moves it to the ctime of the last entry received. Scrolling near the end of the
 * list makes the adapter's load-more module call onLoadMore, which requests the next page. Tapping
 * an entry opens that user's detail screen. While the screen is visible, "taccess" is set as the
 * NIM chatting account, and the setting is cleared on pause.
 */
package com.calvevik.date.main.message.session;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.adapter.LiveRecordAdapter;
import com.calvevik.date.main.message.bean.LiveRecordBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Collection;

/**
 * 最近来访
 */
public class RecentVisitorsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Title bar and list views; each is looked up in initView.
     */
    private FrameLayout titleLayout;
    private ImageView backView;
    private TextView titleView;
    private ImageView rightView;
    private RecyclerView contentRecycler;

    private LiveRecordAdapter adapter;
    /**
     * Paging cursor. 0 means no entries have been loaded yet; after each non-empty page it holds
     * the ctime of that page's last entry.
     */
    private long endTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recent_visitors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.setTitleBar(this, titleLayout);
    }

    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.fl_title_common);

        backView = findViewById(R.id.iv_title_common_back);
        titleView = findViewById(R.id.tv_title_common_content);
        rightView = findViewById(R.id.iv_title_common_right);
        contentRecycler = findViewById(R.id.rv_recent_visitors_content);

    }

    @Override
    protected void initData() {
        titleView.setText(getText(R.string.recent_visitors).toString());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contentRecycler.setLayoutManager(layoutManager);
        // Rounds the divider size to the nearest pixel; for example, 10.6 + 0.5 = 11.1 is cast to
        // 11.
        int decorationWidth = (int) (getResources().getDimension(R.dimen.sw_dp_11) + 0.5f);
        contentRecycler.addItemDecoration(new VerticalDividerItemDecoration(this,
                getResources().getDrawable(R.drawable.divider_comm_drawable), decorationWidth));

        adapter = new LiveRecordAdapter(this);
        contentRecycler.setAdapter(adapter);


        // The load-more listener is registered before the first request is sent.
        initDialogProvider();

        loadVisitors();
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's data, which holds every page loaded so far in
                // order.
                LiveRecordBean.ListBean bean = (LiveRecordBean.ListBean) adapter.getData().get(position);
                UserDetailActivity.start(RecentVisitorsActivity.this, bean.getUser_id());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view given this listener, so any click here closes the
        // screen.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 初始化加载更多
     */
    private void initDialogProvider(){
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {//加载更多
                RecentVisitorsActivity.this.onLoadMore();
            }
        });
        // With auto load, a page is requested when scrolling reaches the end; with the second
        // setting, no request is made when the first page doesn't fill the screen.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }
    private void onLoadMore(){
        loadVisitors();
    }

    /**
     * 查询最近来访
     */
    private void loadVisitors(){
        // Each request asks for at most 20 entries before endTime. endTime == 0 is passed to the
        // callback, which separates the first load from later pages.
        String token = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.get(ApiUrls.API_BASE_URL+ApiUrls.ACCESS_LOG)
                .addParam("access_token",token)
                .addParam("limit","20")
                .addParam("end_time",""+endTime))
                .requestResult(new ResponseCallback<LiveRecordBean>(dialogProvider,endTime == 0,false) {
                    @Override
                    public void onSuccess(LiveRecordBean data) {
                        LiveRecordBean bean = (LiveRecordBean) data;
                        handleVisitors(bean);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        super.onError(exception);
                        // Marks the pending load-more as failed; endTime is unchanged, so the next
                        // attempt asks for the same page.
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void handleVisitors(LiveRecordBean bean){
                        // The first page replaces the list. If it is empty, endTime stays 0 and
                        // the next load starts from the beginning again.
                        if(endTime == 0){
                            if(bean.getList().size()>0){
                                adapter.setList(bean.getList());
                                //当前页数据最后一条的时间
                                endTime = ((LiveRecordBean.ListBean) bean.getList().get(bean.getList().size()-1)).getCtime();
                            }
                        }else {
                            // Later pages are appended and move the cursor further back.
                            if (bean.getList().size()>0){
                                adapter.addData((Collection) bean.getList());
                                endTime = ((LiveRecordBean.ListBean) bean.getList().get(bean.getList().size()-1)).getCtime();
                            }
                        }

                        // A short page means nothing is left. For example, 13 entries end paging.
                        // Exactly 20 allows one more request, and if that returns 0 entries,
                        // paging ends.
                        if (bean.getList().size()<20) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers "taccess" as the chatting account with the NIM message service while this
        // screen is in front.
        NIMClient.getService(MsgService.class).setChattingAccount("taccess", SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the chatting account so it doesn't persist after leaving the screen.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
}
