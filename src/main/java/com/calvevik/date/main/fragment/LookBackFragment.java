/*
 * Shows the signed-in user's recent recommendations as a two-column paged grid, split into today,
 * yesterday and the day before, each under a title row with like and dislike counts. After setup,
 * onFirstLoad fires the first request and the load-more listener fires the rest. Each response is
 * turned into title and record entries appended to the shared items list. Tapping a record opens
 * its detail page or an unlock dialog, depending on sex, VIP state and the record's day. EventBus
 * events registered in onCreate update the VIP gate and like counts while the fragment is alive.
 */
package com.calvevik.date.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.UnlockIdentityDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.activity.LookBackDetailActivity;
import com.calvevik.date.main.adapter.LookBackAdapter;
import com.calvevik.date.main.bean.LookBackBean;
import com.calvevik.date.main.bean.LookBackTitleBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LookBackFragment extends BaseDataFragment {


    /**
     * Flat display list of title beans and record beans in on-screen order; it only grows, across
     * all pages, and is the list handed to the adapter on the first non-empty page.
     */
    private List<MultiItemEntity> items;

    /**
     * homeview, repayview and backgroundImg form the empty state shown when the first page yields
     * no items; unlockguest is the button that leads to the VIP page.
     */
    private TextView homeview, repayview, unlockguest, recommendview;

    private RecyclerView recyclerView;
    private LookBackAdapter adapter;
    private PageInfo pageInfo;

    private ArrayList<LookBackBean.RespPageBean.RecordsBean> records;

    //今天，昨天，前天的推荐给你数，喜欢/共/不喜欢
    private String todayText, yesterdayText, beforeYesterdayText;

    /**
     * Read at click time in the item listener, so a refresh from the recharge event takes effect
     * on the next tap without reloading the list.
     */
    private boolean isVip;//是否会员

    //今天是否有数据
    private boolean hasTodayTitle;
    //是否有昨天的数组
    private boolean hasYesterdayTitle;
    //是否有前天的数据
    private boolean hasBeforeYesterdayTitle;

    /**
     * Stays 0 when no user is in session; only the value 2 skips the VIP gate, so 0 behaves like
     * any other non-2 value.
     */
    private int sex;

    private ImageView backgroundImg;

    /**
     * Takes no arguments; all state is built in initData and filled by requests.
     */
    public static LookBackFragment newInstance() {
        LookBackFragment fragment = new LookBackFragment();
        return fragment;
    }

    /**
     * Loading page shown while hasLoadingPage is true, until showContent is called from a response
     * callback.
     */
    @Override
    protected View createLoadingView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }


    @Override
    protected boolean hasTopBar() {
        return true;
    }

    /**
     * Binds the views that initData and the response handler use, so it has to run before them;
     * createFooterView later reassigns recommendview to the footer's view with the same id.
     */
    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.look_back));
        setTopBarLeftIconResource(R.drawable.back_black);

        recyclerView = findView(R.id.rv_look_back_list);
        backgroundImg = findView(R.id.iv_look_back_bg);
        repayview = findView(R.id.tv_look_back_repay);
        homeview = findView(R.id.tv_look_back_home);
        unlockguest = findView(R.id.tv_unlock_guest);
        recommendview = findView(R.id.tv_look_back_recommend);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_look_back, container, false);
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    /**
     * Registered here and unregistered in onDestroy, so events arrive for the whole fragment
     * lifetime, not just while the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * With lazy loading, onFirstLoad and its first request are expected when the fragment is first
     * shown, not at creation.
     */
    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void initData() {

        // Without a user, isVip stays false and unlockguest keeps its layout visibility.
        if (UserSession.getInstance().getUser() != null) {
            isVip = UserSession.getInstance().getUser().mVIPInfo.isVIP();
            sex = UserSession.getInstance().getUser().getSex();
            // The unlock button shows only for a non-VIP user whose sex is not 2; MsgEvent repeats
            // this same rule after a recharge.
            if (sex == 2) {
                unlockguest.setVisibility(View.GONE);
            } else {
                if (isVip) {
                    unlockguest.setVisibility(View.GONE);
                } else {
                    unlockguest.setVisibility(View.VISIBLE);
                }
            }
        }

        showLoading2();

        // Fresh paging state, so the first request asks for the first page and
        // pageInfo.isFirstPage() is true when its response is handled.
        pageInfo = new PageInfo();
        records = new ArrayList<>();
        items = new ArrayList<>();

        adapter = new LookBackAdapter();
        // Spans are measured against the two-column GridLayoutManager set below: view type 1 fills
        // the whole row, type 2 takes half, so two type-2 items sit side by side.
        adapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                //按条目类型返回占据的列数
                switch (viewType) {
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    default:
                        return 0;
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recyclerView.setAdapter(adapter);
        // Added once; it holds the recommend text view that the empty-state branch hides.
        adapter.addFooterView(createFooterView());

        // Only registers the listener; the first page is requested from onFirstLoad.
        setupLoadMore();
    }

    /**
     * Click handling lives here because it reads sex and isVip, which initData sets.
     */
    @Override
    protected void onDataLoaded() {
        unlockguest.setOnClickListener(view -> {
            CommActivity.startVip(requireContext());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {

                // The position is used as an index into items. This works because the footer comes
                // after the data and, after the first page, the adapter shows the items entries in
                // the same order.
                MultiItemEntity item = items.get(position);
                if (item instanceof LookBackBean.RespPageBean.RecordsBean) {
                    LookBackBean.RespPageBean.RecordsBean recordsBean = (LookBackBean.RespPageBean.RecordsBean) item;
                    // A record opens its detail page when sex is 2, the user is VIP, or the record
                    // is from today (timeTag 1). For example, a non-VIP user whose sex is 1 and
                    // who taps a yesterday record gets the unlock dialog with that record's avatar
                    // instead.
                    if (sex == 2) {
                        LookBackDetailActivity.start(requireActivity(), recordsBean.getId(), recordsBean.getName(), recordsBean.getSex());
                    } else {
                        if (isVip) {
                            LookBackDetailActivity.start(requireActivity(), recordsBean.getId(), recordsBean.getName(), recordsBean.getSex());
                        } else {
                            if (recordsBean.getTimeTag() == 1) {
                                LookBackDetailActivity.start(requireActivity(), recordsBean.getId(), recordsBean.getName(), recordsBean.getSex());
                            } else {
                                showUnlockDialog(true,recordsBean.getAvatar());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflated against recyclerView without attaching, so the adapter owns its placement below the
     * grid.
     */
    private View createFooterView() {
        View footerView = getLayoutInflater().inflate(
                R.layout.item_look_back_footerview, recyclerView, false);
        recommendview = footerView.findViewById(R.id.tv_look_back_recommend);
        return footerView;
    }

    /**
     * 设置上啦加载更多
     */
    private void setupLoadMore() {
        // Every load-more trigger requests whatever page pageInfo currently holds; the page only
        // advances after a successful response.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestLookBackList();
            }
        });
        // Auto load plus loading when the page is not full means a short first page still triggers
        // the next request without the user scrolling.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
    }

    private void requestLookBackList() {
        String token = PreferenceStore.getString2("access_token");
        // The token comes from preferences on every call, and pageNum and pageSize come from
        // pageInfo at request time.
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorBaseUrl + ApiUrls.userBackLookListPath)
                .addParam("access_token", token)
                .addParam("pageNum", String.valueOf(this.pageInfo.page))
                .addParam("pageSize", String.valueOf(this.pageInfo.pageSize));

        // Adding the subscription to the fragment's disposables ties the request to the fragment's
        // own cleanup.
        getDisposables().add(request.requestResult(new HttpCallback2<LookBackBean>() {

            @Override
            public void onSuccess(LookBackBean lookBackBean) {
                handleLookBackBean(lookBackBean);
            }

            // Marks load-more as failed without advancing the page, so a retry requests the same
            // page, and shows content so the loading page is dismissed.
            @Override
            public void onError(ApiException e) {
                ApiErrorHandler.handle(e);
                adapter.getLoadMoreModule().setEnableLoadMore(true);
                adapter.getLoadMoreModule().loadMoreFail();
                showContent();
            }

            // Builds the three day summaries, appends grouped entries to items, then updates
            // visibility and load-more state.
            public void handleLookBackBean(LookBackBean lookBackBean) {
                adapter.getLoadMoreModule().setEnableLoadMore(true);
                /**
                 * 1: 今天  2： 昨天   3：前天
                 */
                if (lookBackBean.getTodayEnjoyNum() == 0 && lookBackBean.getTodayUnEnjoyNum() == 0) {
                    todayText = getString(R.string.today_not_come_no_recommend);
                } else {
                    todayText = getString(R.string.like) +
                            lookBackBean.getTodayEnjoyNum() + getString(R.string.shu) + getString(R.string.noninductive) +
                            lookBackBean.getTodayUnEnjoyNum();
                }

                if (lookBackBean.getYesterdayEnjoyNum() == 0 && lookBackBean.getYesterdayUnEnjoyNum() == 0) {
                    yesterdayText = getString(R.string.today_not_come_no_recommend);
                } else {
                    yesterdayText = getString(R.string.like) +
                            lookBackBean.getYesterdayEnjoyNum() + getString(R.string.shu) + getString(R.string.noninductive) +
                            lookBackBean.getYesterdayUnEnjoyNum();
                }

                if (lookBackBean.getBeforeYesterdayEnjoyNum() == 0 && lookBackBean.getBeforeYesterdayUnEnjoyNum() == 0) {
                    beforeYesterdayText = getString(R.string.today_not_come_no_recommend);
                } else {
                    beforeYesterdayText = getString(R.string.like) +
                            lookBackBean.getBeforeYesterdayEnjoyNum() + getString(R.string.shu) + getString(R.string.noninductive) +
                            lookBackBean.getBeforeYesterdayUnEnjoyNum();
                }

                // Records are grouped by timeTag in arrival order, and a day's title is added
                // before the first entry of any later day. Example: tags [1, 1, 3] give today
                // title, record, record, yesterday title, day-before title, record. The hasXTitle
                // flags are fields, so a day that continues on a later page gets no second title.
                for (int i = 0; i < lookBackBean.getRespPage().getRecords().size(); i++) {
                    int timeTag = lookBackBean.getRespPage().getRecords().get(i).getTimeTag();
                    //今天
                    if (timeTag == 1) {
                        if (!hasTodayTitle) {
                            LookBackTitleBean todayTitle = new LookBackTitleBean(getString(R.string.today), todayText, timeTag);
                            todayTitle.likeNum = lookBackBean.getTodayEnjoyNum();
                            todayTitle.unlikeNum = lookBackBean.getTodayUnEnjoyNum();
                            // 添加标题
                            items.add(todayTitle);
                            hasTodayTitle = true;
                        }
                        // 添加今日记录
                        items.add(lookBackBean.getRespPage().getRecords().get(i));
                    } else {
                        // A title added on this fallback path, for a day with no record of its own
                        // yet, has no counts assigned here, unlike titles built from a matching
                        // record.
                        if (!hasTodayTitle) {
                            // 添加标题
                            items.add(new LookBackTitleBean(getString(R.string.today), todayText, 1));
                            hasTodayTitle = true;
                        }

                        if (lookBackBean.getRespPage().getRecords().get(i).getTimeTag() == 2) {
                            if (!hasYesterdayTitle) {
                                LookBackTitleBean yesterdayTitle = new LookBackTitleBean(getString(R.string.yesterday), yesterdayText, 2);
                                yesterdayTitle.likeNum = lookBackBean.getYesterdayEnjoyNum();
                                yesterdayTitle.unlikeNum = lookBackBean.getYesterdayUnEnjoyNum();
                                // 添加标题
                                items.add(yesterdayTitle);
                                hasYesterdayTitle = true;
                            }
                            // 添加昨日记录
                            items.add(lookBackBean.getRespPage().getRecords().get(i));
                        } else {
                            if (!hasYesterdayTitle) {
                                // 添加标题
                                items.add(new LookBackTitleBean(getString(R.string.yesterday), yesterdayText, 2));
                                hasYesterdayTitle = true;
                            }

                            if (lookBackBean.getRespPage().getRecords().get(i).getTimeTag() == 3) {
                                if (!hasBeforeYesterdayTitle) {
                                    LookBackTitleBean beforeYesterdayTitle = new LookBackTitleBean(getString(R.string.the_day_before_yesterday), beforeYesterdayText, 3);
                                    beforeYesterdayTitle.likeNum = lookBackBean.getBeforeYesterdayEnjoyNum();
                                    beforeYesterdayTitle.unlikeNum = lookBackBean.getBeforeYesterdayUnEnjoyNum();
                                    // 添加标题
                                    items.add(beforeYesterdayTitle);
                                    hasBeforeYesterdayTitle = true;
                                }
                                // 添加前天记录
                                items.add(lookBackBean.getRespPage().getRecords().get(i));
                            } else {
                                // A record whose timeTag is not 1, 2 or 3 only adds any missing
                                // titles and is not added itself.
                                if (!hasBeforeYesterdayTitle) {
                                    // 添加标题
                                    items.add(new LookBackTitleBean(getString(R.string.the_day_before_yesterday), beforeYesterdayText, 3));
                                    hasBeforeYesterdayTitle = true;
                                }
                            }
                        }
                    }
                }

                // The first page either shows the empty state (no items at all) or hands items to
                // the adapter. Later pages only notify, relying on the adapter still showing the
                // same items list.
                if (pageInfo.isFirstPage()) {
                    if (items.size() == 0) {
                        repayview.setVisibility(View.VISIBLE);
                        homeview.setVisibility(View.VISIBLE);
                        backgroundImg.setVisibility(View.VISIBLE);
                        unlockguest.setVisibility(View.GONE);
                        recommendview.setVisibility(View.GONE);
                    } else {
                        adapter.setNewInstance(items);
                        repayview.setVisibility(View.GONE);
                        homeview.setVisibility(View.GONE);
                        backgroundImg.setVisibility(View.GONE);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Dismisses the loading page on every successful response, empty or not.
                showContent();

                //判断是否为最后一页
                if (lookBackBean.getRespPage().getRecords().size() < pageInfo.pageSize) {
                    if (!hasYesterdayTitle) {
                        // 添加标题
                        items.add(new LookBackTitleBean(getString(R.string.yesterday), yesterdayText, 2));
                        hasYesterdayTitle = true;
                    }
                    if (!hasBeforeYesterdayTitle) {
                        items.add(items.size(), new LookBackTitleBean(getString(R.string.the_day_before_yesterday), beforeYesterdayText, 3));
                    }
                    adapter.notifyDataSetChanged();

                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    // A full page keeps load-more active, so reaching the end triggers the next
                    // pageNum.
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
                // Runs after every success, including the last page, and never after an error.
                pageInfo.nextPage();
            }
        }));
    }

    /**
     * The isAvatar flag and url are passed to the dialog; when it calls onStop, the user is sent
     * to the VIP page.
     */
    private void showUnlockDialog(boolean isAvatar,String url){
        UnlockIdentityDialog unlockIdentityDialog = new UnlockIdentityDialog(requireActivity(),isAvatar,url);
        unlockIdentityDialog.setCancelable(true);
        unlockIdentityDialog.setCanceledOnTouchOutside(true);
        unlockIdentityDialog.setListener(new AnimationCallback() {
           @Override
           public void onStart() {

           }

           @Override
           public void onStop() {
               CommActivity.startVip(requireContext());
           }
       });

       unlockIdentityDialog.show();
    }

    /**
     * Runs on the main thread, so it can change views and notify the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MsgEvent(MsgEvent event) {
       // 会员充值成功
       if(event.getType()==112){
           if (UserSession.getInstance().getUser() != null) {
               isVip = UserSession.getInstance().getUser().mVIPInfo.isVIP();
           }
           Logger.log("RECHARGE_VIP_SUCCESS===>"+isVip);
           if (sex == 2) {
               unlockguest.setVisibility(View.GONE);
           } else {
               if (isVip) {
                   unlockguest.setVisibility(View.GONE);
               } else {
                   unlockguest.setVisibility(View.VISIBLE);
               }
           }
                refreshAdapter();

       // 用户的喜欢状态改变
       }else if (event.getType() == 520) {

           // Type 520 carries a record id and its new like status; only the first adapter entry
           // with that id is updated, because of the break below.
           String anchorId = event.getUserId();
           int status = event.getStatus();

           if (adapter != null) {
               List<MultiItemEntity> data = adapter.getData();
               if (data.size() > 0) {
                   for (int i = 0, size = data.size(); i < size; i++) {
                       MultiItemEntity entity = data.get(i);
                       if (entity instanceof LookBackBean.RespPageBean.RecordsBean) {
                           LookBackBean.RespPageBean.RecordsBean recordsBean = (LookBackBean.RespPageBean.RecordsBean) entity;
                           if (anchorId.equals(recordsBean.getId())) {
                               recordsBean.setStatus(status);

                               // The position is looked up again rather than reusing i, so only an
                               // entry the adapter can locate is redrawn and has its day's counts
                               // adjusted.
                               int position = adapter.getItemPosition(recordsBean);
                               if (position != -1) {
                                   adapter.notifyItemChanged(position);
                                   updateLikeStatus(status, data, recordsBean);
                               }
                               break;
                           }
                       }
                   }
               }
           }

       }
    }

    /**
     * Moves one count between like and dislike on the title whose timeTag matches the record's
     * day. For example, like 3 and dislike 1 with status 1 become 4 and 0, and any other status
     * gives 2 and 2. Each call shifts by exactly one, whatever the record's previous status was.
     */
    private void updateLikeStatus(int status, List<MultiItemEntity> data, LookBackBean.RespPageBean.RecordsBean recordsBean) {
        //1：今天  2：昨天  3：前天

        int timeTag = recordsBean.getTimeTag();
        for (int i = 0, size = data.size(); i < size; i++) {
            MultiItemEntity entity = data.get(i);
            if (entity instanceof LookBackTitleBean) {
                LookBackTitleBean titleBean = (LookBackTitleBean) entity;

                if (titleBean.timeTag == timeTag) {
                    //1是喜欢，其他为不喜欢
                    if (status == 1) {
                        titleBean.likeNum = titleBean.likeNum + 1;
                        titleBean.unlikeNum = titleBean.unlikeNum - 1;
                    } else {
                        titleBean.likeNum = titleBean.likeNum - 1;
                        titleBean.unlikeNum = titleBean.unlikeNum + 1;
                    }

                    // Only the first title with this timeTag is changed and redrawn, then the loop
                    // stops.
                    int position = adapter.getItemPosition(titleBean);
                    if (position != -1) {
                        adapter.notifyItemChanged(position);
                    }
                    break;
                }
            }
        }

    }


    /**
     * Starts paging; every later page comes from the load-more listener set in setupLoadMore.
     */
    @Override
    protected void onFirstLoad() {
        requestLookBackList();
    }

    /**
     * 刷新适配器，替换未更新界面
     */
    private void refreshAdapter() {
        // Only rebinds existing rows, for example so the VIP state change is reflected, without
        // requesting data again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Matches the register in onCreate, so events no longer arrive once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
