/*
 * Lists audience applications for one room page by page and reports them to other parts of the app
 * over EventBus. initData builds a fresh page counter and adapter, sets up load-more and requests
 * the first page with a progress dialog; later pages come from the adapter's load-more callback
 * without one. Each successful page is shown or appended, the counter advances and the server's
 * total is posted as a type 3 event, while tapping a child view in a row posts a type 2 event with
 * that applicant's id and sex. roomId and autoLoad come from the arguments read in onCreate.
 */
package com.calvevik.date.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseFragment;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.AudienceApplyAdapter;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.storage.PreferenceStore;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public class AudienceApplyFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FrameLayout noMemberLayout;
    private AudienceApplyAdapter adapter;

    /**
     * Holds the next page to request; it advances only after a successful reply.
     */
    private PageInfo pageInfo;

    private int roomId;
    /**
     * Passed to the adapter as it stands.
     */
    private boolean autoLoad;

    public AudienceApplyFragment(int roomId) {
        // This form defaults autoLoad to true.
        this(roomId, true);
    }

    /**
     * The values are kept in the arguments, so a page the framework re-creates with its dialog
     * (through the no-argument constructor below) still has them.
     */
    public AudienceApplyFragment(int roomId, boolean autoLoad) {
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        args.putBoolean("autoLoad", autoLoad);
        setArguments(args);
    }

    public AudienceApplyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments set by the constructors are the only source of these values.
        roomId = getArguments().getInt("roomId");
        autoLoad = getArguments().getBoolean("autoLoad");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_audience_apply);
        noMemberLayout = view.findViewById(R.id.fl_no_member);
    }

    @Override
    protected void initData() {

        // A new counter each time initData runs, so loading starts again from the first page.
        pageInfo = new PageInfo();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created here, so initListener must run after initData to have something
        // to attach to.
        adapter = new AudienceApplyAdapter(getActivity(), autoLoad);
        recyclerView.setAdapter(adapter);

        initDialog();
        //加载数据
        loadApplies(true);


    }

    @Override
    protected void initListener() {
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any child view click in a row sends the same event, since the clicked view's id
                // is not checked.
                AudienceApplyBean.ListBean info = (AudienceApplyBean.ListBean) adapter.getData().get(position);
                MsgEvent messageEvent = new MsgEvent();
                // Type 2 carries the applicant's id and sex to whatever subscriber handles that
                // type.
                messageEvent.setType(2);
                messageEvent.setAid(info.getId());
                messageEvent.setSex(info.getSex());
                EventBus.getDefault().post(messageEvent);
            }
        });
    }

    /**
     * 初始化加载更多
     */
    private void initDialog() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                AudienceApplyFragment.this.onLoadMore();
            }
        }); //自动加载监听
        // Load-more fires as the user nears the end of the list, but not when the first page does
        // not fill the screen.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * 加载更多
     */
    private void onLoadMore() {
        loadApplies(false);
    }

    private void loadApplies(boolean showDialog) {
        // Page and limit come from pageInfo, so a retry after a failure asks for the same page
        // again.
        String accessToken = PreferenceStore.getString2("access_token");

        // 申请列表
        LiveDataRequest applyRequest = (LiveDataRequest) HttpClient.request(
                ApiUrls.apiBaseUrl + ApiUrls.wheatListPath
        ).addParam("access_token", accessToken)
                .addParam("rid",roomId + "")
                .addParam("page",pageInfo.page + "")
                .addParam("limit", pageInfo.pageSize + "")
        ;

        // The dialog flag is true for the first load and false for load-more.
        applyRequest.requestResult(
                new ResponseCallback<AudienceApplyBean>(dialogProvider, showDialog, false) {
                    @Override
                    public void onSuccess(AudienceApplyBean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                        // Marks the load-more footer as failed without advancing the page, so the
                        // next load-more repeats this page.
                        AudienceApplyFragment.this.adapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void handleResult(AudienceApplyBean result) {
                        // Checked before nextPage runs below, so it refers to the page just
                        // received.
                        if (pageInfo.isFirstPage()) {
                            if (result.getList().size() > 0) {
                                AudienceApplyFragment.this.adapter.setList(result.getList());
                            } else {
                                // An empty first page swaps the list for the empty-state layout.
                                recyclerView.setVisibility(View.GONE);
                                noMemberLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            AudienceApplyFragment.this.adapter.addData((Collection) result.getList());
                        }

                        //设置加载
                        if (result.getList().size() < pageInfo.pageSize) {
                            // A short page means no more data: with a page size of 10, a reply of
                            // 7 rows ends loading, while 10 rows leave load-more open.
                            AudienceApplyFragment.this.adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            AudienceApplyFragment.this.adapter.getLoadMoreModule().loadMoreComplete();
                        }
                        pageInfo.nextPage();

                        MsgEvent messageEvent = new MsgEvent();
                        // Type 3 reports the server's total after every successful page, not only
                        // the first.
                        messageEvent.setType(3);
                        messageEvent.setAmount(result.getTotal());
                        EventBus.getDefault().post(messageEvent);

                    }
                }
        );

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audience_apply;
    }

}
