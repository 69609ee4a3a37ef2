/*
 * Shows a paged list of live records fetched 20 at a time, using the ctime of the last record
 * received as the end_time cursor for the next request. Tapping a record with a user id opens that
 * user's detail screen, and the back icon closes the screen. While the screen is resumed, the NIM
 * message service is told the current chatting account is the P2P account "tlive"; on pause it is
 * reset to none.
 */
package com.calvevik.date.main.message.session;

import android.os.Bundle;
import android.text.TextUtils;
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

public class LiveRecordActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout titleLayout;
    private ImageView backIcon;
    private TextView titleText;
    private ImageView rightIcon;
    private RecyclerView recordList;

    private LiveRecordAdapter recordAdapter;
    /**
     * Paging cursor: 0 means the first page and also turns on the loading dialog. After each
     * non-empty page, it holds the ctime of that page's last record.
     */
    private long lastEndTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setTitleBar(this, titleLayout);
    }


    @Override
    protected void initView() {
        titleLayout = (FrameLayout) findViewById(R.id.fl_title_common);
        backIcon = (ImageView) findViewById(R.id.iv_title_common_back);
        titleText = (TextView) findViewById(R.id.tv_title_common_content);
        rightIcon = (ImageView) findViewById(R.id.iv_title_common_right);
        recordList = (RecyclerView) findViewById(R.id.rv_live_record_content);
    }

    @Override
    protected void initData() {
        titleText.setText(getText(R.string.blind_date_record).toString());

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recordList.setLayoutManager(manager);
        // The dimension is rounded to the nearest pixel by adding 0.5 and truncating, e.g. 30.6
        // becomes 31.
        int dividerHeight = (int) (getResources().getDimension(R.dimen.sw_dp_11) + 0.5f);
        recordList.addItemDecoration(new VerticalDividerItemDecoration(this, getResources().getDrawable(R.drawable.divider_comm_drawable), dividerHeight));
        recordAdapter = new LiveRecordAdapter(this);
        recordList.setAdapter(recordAdapter);
        initDialogProvider();
        loadRecords();
    }

    @Override
    protected void initListener() {
        recordAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows with a null bean or an empty user id do nothing.
                LiveRecordBean.ListBean listBean = (LiveRecordBean.ListBean) recordAdapter.getData().get(position);
                if (listBean != null) {
                    String user_id = listBean.getUser_id();
                    if (!TextUtils.isEmpty(user_id)) {
                        UserDetailActivity.start(LiveRecordActivity.this, user_id);
                    }
                }
            }
        });
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back icon uses this listener, so any click here closes the screen. The tracking
        // call then reports the click to Sensors analytics.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void initDialogProvider() {

        // Despite its name, this sets up load-more. Reaching the end of the list calls
        // loadNextPage, which requests records older than lastEndTime.
        recordAdapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //加载下一页
                loadNextPage();
            }
        });
        recordAdapter.getLoadMoreModule().setAutoLoadMore(true);
        //去掉加载完成页面
        recordAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * 下一页
     */
    private void loadNextPage() {
        loadRecords();
    }

    /**
     * Load the live records
     */
    private void loadRecords() {
        String accessToken = PreferenceStore.getString2("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.liveRecordMsgPath;
        LiveDataRequest builder = (LiveDataRequest) HttpClient.newRequest(url)
                .param("access_token", accessToken)
                .param("limit", "" + 20)
                .param("end_time", "" + lastEndTime);

        // The loading dialog is shown only for the first page, that is, while lastEndTime is still
        // 0.
        builder.requestResult(new ResponseCallback<LiveRecordBean>(dialogProvider, lastEndTime == 0, false) {
            @Override
            public void onSuccess(LiveRecordBean data) {
                handleRecordList(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                recordAdapter.getLoadMoreModule().loadMoreFail();
            }

            private void handleRecordList(LiveRecordBean data) {
                // An empty first page leaves the adapter unchanged and lastEndTime at 0.
                if (lastEndTime == 0) { //第一页
                    if (data.getList().size() > 0) {
                        recordAdapter.setList(data.getList());
                        lastEndTime = data.getList().get(data.getList().size() - 1).getCtime();
                    }
                } else {
                    if (data.getList().size() > 0) {
                        recordAdapter.addData(data.getList());
                        lastEndTime = data.getList().get(data.getList().size() - 1).getCtime();
                    }
                }
                // A short page ends load-more. An exact 20 keeps it open, so one more request
                // follows; if it comes back empty, it ends then.
                if (data.getList().size() < 20) {
                    recordAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    recordAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the NIM chatting account to the P2P session "tlive" while this screen is in front.
        NIMClient.getService(MsgService.class).setChattingAccount("tlive", SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset on pause so the SDK no longer treats that session as open.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
}
