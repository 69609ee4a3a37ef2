/*
 * Shows a paged list of users in a chat room, filtered by sex, and lets the user invite one of
 * them with a tap on a row. The constructor stores rid, roomId and a starting sex in the
 * arguments, and onCreate copies them into fields that every request reads. initData builds the
 * list and fetches the first page. The popup filter and scrolling to the end both go through
 * loadUsers. Its shared pageInfo decides whether a response replaces the list or extends it, and
 * it moves to the next page after each success. Tapping a child view of a row not yet invited
 * sends an invite and marks that row.
 */
package com.calvevik.date.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.adapter.RecentActiveUserAdapter;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.RecentActiveUserBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.SexSelectPopup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class InTheRoomUserFragment extends BaseFragment implements  View.OnClickListener {
    private LinearLayout userTypeLayout;
    private TextView userTypeText;
    private RecyclerView userRecyclerView;
    private FrameLayout noMemberLayout;
    private RecentActiveUserAdapter adapter;
    /**
     * Page cursor shared by the first load, load-more and filter changes. isFirstPage decides
     * whether a response replaces or extends the list, and nextPage advances it after every
     * successful load.
     */
    private PageInfo pageInfo;
    private int rid;
    /**
     * Current filter, sent unchanged in each list request. 1 shows the man label and 2 the woman
     * label. The popup can also pick other values, which are shown as all.
     */
    private int sex;
    private String roomId;

    /**
     * The values are kept in the arguments, so a page the framework re-creates with its dialog
     * (through the no-argument constructor below) still has them.
     */
    public InTheRoomUserFragment(int rid,String roomId,int sex) {
        Bundle args = new Bundle();
        args.putInt("rid", rid);
        args.putString("roomId", roomId);
        args.putInt("sex", sex);
        setArguments(args);
    }

    public InTheRoomUserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the values stored by the three-argument constructor.
        rid = getArguments().getInt("rid");
        roomId = getArguments().getString("roomId");
        sex = getArguments().getInt("sex");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_active_user;
    }

    @Override
    protected void initView(View view) {
        userTypeLayout=view.findViewById(R.id.ll_recent_active_user_type);
        userTypeText=view.findViewById(R.id.tv_recent_active_user_type);
        userRecyclerView=view.findViewById(R.id.rv_recent_active_user);
        noMemberLayout=view.findViewById(R.id.fl_no_member);
    }

    @Override
    protected void initData() {
        // A fresh cursor, so the first request asks for the starting page.
        pageInfo=new PageInfo();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        userRecyclerView.setLayoutManager(linearLayoutManager);
        adapter=new RecentActiveUserAdapter(getActivity());
        userRecyclerView.setAdapter(adapter);
        // Any other starting value leaves the label as the layout defines it.
        if(sex==1){
            userTypeText.setText(getText(R.string.man).toString());
        }else if(sex==2){
            userTypeText.setText(getText(R.string.woman).toString());
        }
        // Load-more is wired before the first request goes out.
        initDialog();
        loadUsers(sex, true);
    }

    @Override
    protected void initListener() {
        userTypeLayout.setOnClickListener(this);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RecentActiveUserBean.ListBean item= (RecentActiveUserBean.ListBean) adapter.getData().get(position);
                // Rows already marked invited ignore the tap, so the same user is not invited
                // twice from this list.
                if(!item.isInvite()){
                    inviteUser(position,item);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_recent_active_user_type){
            SexSelectPopup sexSelectPopup=new SexSelectPopup(getActivity());
            sexSelectPopup.showBelow(userTypeLayout);
            sexSelectPopup.setListener(new SexSelectPopup.SexSelectListener() {
                @Override
                public void onSelected(int sex) {
                    if(sex == 1){
                        userTypeText.setText(getText(R.string.man).toString());
                    }else if(sex == 2){
                        userTypeText.setText(getText(R.string.woman).toString());
                    }else {
                        userTypeText.setText(getText(R.string.all).toString());
                    }

                    // The new filter starts again at the first page, and further pages keep it.
                    InTheRoomUserFragment.this.sex = sex;
                    pageInfo.reset();
                    loadUsers(sex, true);
                }
            });

        }
        // Reports every click to the analytics SDK, whether or not it hit the type selector.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 配置加载更多
     */
    private void initDialog() {
        // Every load-more request fetches with the sex field, which holds the last value picked in
        // the popup.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // Loading starts by itself when the list is scrolled to its end, but not while the loaded
        // rows are too few to fill the screen.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadNextPage(){
        // Passes false, so a page fetched by scrolling runs with the loading flag off, unlike the
        // first load and filter changes.
        loadUsers(sex, false);
    }

    /**
     * Serves both the first load and further pages; loadNextPage passes loading as false, while
     * initData and the sex filter pass true. The page sent is whatever pageInfo currently holds;
     * the sex filter resets it to the first page.
     */
    private void loadUsers(int sex, boolean loading) {
        String token= PreferenceStore.getString2("access_token");
        // The room goes out as both room_id and rid. order is always 0, and page and limit come
        // from pageInfo at the moment of the call.
        HttpClient.createRequest(ApiUrls.apiBaseUrl+ApiUrls.roomChatRoomUserPath)
                .addParam("access_token", token)
                .addParam("room_id", roomId)
                .addParam("rid",""+ rid)
                .addParam("sex", ""+sex)
                .addParam("order","0")
                .addParam("page",""+pageInfo.page)
                .addParam("limit", ""+pageInfo.pageSize)
                .requestResult(new ResponseCallback<RecentActiveUserBean>(dialogProvider, loading, false) {
                    @Override
                    public void onSuccess(RecentActiveUserBean result) {
                        loadResult(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // A failed first page gets only the base handling. A failed later page
                        // puts the load-more footer into its failed state, so it can be retried
                        // instead of staying in loading.
                        if(!pageInfo.isFirstPage()){
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    public void loadResult(RecentActiveUserBean result){
                        if(pageInfo.isFirstPage()){
                            // An empty first page hides the list and shows the no-member view.
                            // Otherwise the returned rows replace whatever the adapter held.
                            if(result.getList().size()>0){
                                noMemberLayout.setVisibility(View.GONE);
                                userRecyclerView.setVisibility(View.VISIBLE);
                                adapter.setNewInstance(result.getList());
                            }else{
                                noMemberLayout.setVisibility(View.VISIBLE);
                                userRecyclerView.setVisibility(View.GONE);
                            }
                        }else{
                            adapter.addData(result.getList());
                        }
                        // A short page means there is no more data. For example, with a page size
                        // of 20, a page of 12 rows ends load-more, while a page of 20 completes it
                        // so the next scroll asks for the following page.
                        if(result.getList().size()<pageInfo.pageSize){
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // Runs after the first page too, so load-more asks for the page after it.
                        // A filter change relies on reset to return to the first page.
                        pageInfo.nextPage();
                    }
                });
    }

    /**
     * Sends an invite for one listed user, identified by user id, in room rid. Only success
     * matters: the response body is never read.
     */
    private void inviteUser(int position,RecentActiveUserBean.ListBean item){
        String token= PreferenceStore.getString2("access_token");
        HttpClient.createRequest(ApiUrls.apiBaseUrl+ApiUrls.roomInviteWheatPath)
                .addParam("access_token", token)
                .addParam("rid",""+ rid)
                .addParam("uid", item.getUser_id())
                .requestResult(new ResponseCallback<RecentActiveUserBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(RecentActiveUserBean result) {
                        loadResult(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void loadResult(RecentActiveUserBean result){
                        // Marks the item and writes it back at the position captured when it was
                        // tapped, so its row redraws as invited.
                        item.setInvite(true);
                        adapter.setData(position, item);
                        ToastUtils.show(getText(R.string.invite_success).toString());
                    }
                });
    }
}
