/*
 * Shows a paged ranking of supporters for the user id passed in the Intent. Each request sends the
 * token, user id and PageInfo's page and limit; the first page fills the list and, when its first
 * entry has is_honor 1, a top card with avatar, name, gender icon, total and a horizontal
 * gift-detail strip. Later pages, requested by the adapter's auto load-more, are appended. A page
 * shorter than the page size, or an empty later page, ends paging. The title's right icon opens a
 * hint dialog, and avatar taps open user detail with the fromLive flag.
 */
package com.calvevik.date.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.dialog.GuardianListHintDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.adapter.GuardianListAdapter;
import com.calvevik.date.main.adapter.GuardianListFirstAdapter;
import com.calvevik.date.main.bean.GuardianListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 15天撑腰榜列表
 */
public class GuardianListActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout titleLayout;
    private ImageView backView;
    private TextView titleText;
    private ImageView rightIcon;
    private ImageView firstAvatar;
    private TextView firstName;
    private ImageView firstGender;
    private TextView firstTotal;
    private RecyclerView firstRecycler;
    private RecyclerView listRecycler;
    private FrameLayout firstLayout;
    private FrameLayout noDataLayout;

    /**
     * Page cursor shared by every request; advanced only after a non-empty page.
     */
    private PageInfo pageInfo;
    private String userId;
    private boolean fromLive;
    /**
     * firstAdapter holds the top entry's gift details; listAdapter holds the whole ranking,
     * including that top entry.
     */
    private GuardianListFirstAdapter firstAdapter;
    private GuardianListAdapter listAdapter;
    private GuardianListHintDialog menuDialog;

    /**
     * Extra keys must match parseIntent.
     */
    public static void start(Context context, String userId, boolean isFromLive) {
        Intent intent = new Intent(context, GuardianListActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("from_live", isFromLive);
        context.startActivity(intent);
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
        titleText = findViewById(R.id.tv_title_common_content);
        rightIcon = findViewById(R.id.iv_title_common_right);
        firstAvatar = findViewById(R.id.iv_guardian_list_first_avatar);
        firstName = findViewById(R.id.tv_guardian_list_first_name);
        firstGender = findViewById(R.id.iv_guardian_list_first_gender);
        firstTotal = findViewById(R.id.tv_guardian_list_first_total);
        firstRecycler = findViewById(R.id.rv_guardian_list_first_detail);
        listRecycler = findViewById(R.id.rv_guardian_list_detail);
        firstLayout = findViewById(R.id.fl_guardian_list_first);
        noDataLayout = findViewById(R.id.fl_guardian_list_no_data);

        // The shared title layout's right icon is made visible here and used as the hint button.
        rightIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        pageInfo = new PageInfo();

        parseIntent(getIntent());

        titleText.setText(getText(R.string.fifteen_days_guardian_list).toString());
        rightIcon.setImageResource(R.drawable.guardian_list_mark);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal strip for the top entry's gift details.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        firstRecycler.setLayoutManager(linearLayoutManager);
        firstAdapter = new GuardianListFirstAdapter(this);
        firstRecycler.setAdapter(firstAdapter);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        listRecycler.setLayoutManager(linearLayoutManager2);
        listAdapter = new GuardianListAdapter(this);
        listRecycler.setAdapter(listAdapter);

        // Load-more is wired before the first request so the adapter can page once data arrives.
        initDialogProvider();

        // Without a user id no request is made and the list stays empty.
        if (userId != null) {
            loadGuardianList();
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        listAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the avatar child view reacts; position indexes the adapter's current data.
                switch (view.getId()) {
                    case R.id.iv_guardian_list_item_avatar:
                        GuardianListBean.ListBean listBean = (GuardianListBean.ListBean) adapter.getData().get(position);
                        // Forwards fromLive so user detail opens in the same context.
                        UserDetailActivity.startFromLive(GuardianListActivity.this, listBean.getUser_id(), fromLive);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guardian_list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_common_back:
                finish();
                break;
            case R.id.iv_title_common_right:
                // The dialog is created once and reused; if already showing it is dismissed and
                // shown again.
                if (menuDialog == null) {
                    menuDialog = new GuardianListHintDialog(GuardianListActivity.this);
                    menuDialog.setCanceledOnTouchOutside(true);
                } else if (menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
                menuDialog.show();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            userId = intent.getStringExtra("user_id");
            // Defaults to true when the extra is missing.
            fromLive = intent.getBooleanExtra("from_live", true);
        }
    }

    private void initDialogProvider() {
        listAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                GuardianListActivity.this.onLoadMore();
            }
        });
        // Auto load-more fires near the list end; with not-full-page loading disabled, a first
        // page that doesn't fill the screen triggers no extra request.
        listAdapter.getLoadMoreModule().setAutoLoadMore(true);
        listAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMore() {
        loadGuardianList();
    }

    private void loadGuardianList() {
        String token = PreferenceStore.getString("access_token");
        // page and limit are sent as strings from pageInfo; the same method serves the first load
        // and every later page.
        HttpClient.get(ApiUrls.baseUrl + ApiUrls.fansRankPath)
                .addParam("access_token", token)
                .addParam("user_id", userId)
                .addParam("page", pageInfo.page + "")
                .addParam("limit", pageInfo.pageSize + "")
                .requestResult(new ResponseCallback<GuardianListBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(GuardianListBean bean) {
                        handleList(bean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleList(GuardianListBean bean) {
                        if (bean.getList().size() > 0) {
                            // The first page replaces the list. The top card is filled only when
                            // entry 0 has is_honor 1; otherwise the no-data view is shown and the
                            // card hidden, even though the list below has rows.
                            if (pageInfo.isFirstPage()) {
                                listAdapter.setList(bean.getList());
                                if (bean.getList().get(0).getIs_honor() == 1) {
                                    firstAdapter.setList(bean.getList().get(0).getGift_detail());
                                    ImageLoader.load(GuardianListActivity.this, bean.getList().get(0).getAvatar(), firstAvatar, R.drawable.icon_user_default_avatar);
                                    firstName.setText(bean.getList().get(0).getName());
                                    // sex 1 picks the man icon; any other value picks the woman
                                    // icon.
                                    if (bean.getList().get(0).getSex() == 1) {
                                        firstGender.setImageResource(R.drawable.gender_guardian_list_man);
                                    } else {
                                        firstGender.setImageResource(R.drawable.gender_guardian_list_woman);
                                    }
                                    // Text is the prefix string, the total, then the suffix
                                    // string.
                                    firstTotal.setText(getText(R.string.fifteen_days_handsel).toString() +
                                            bean.getList().get(0).getTotal() + getText(R.string.duo).toString());
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    firstLayout.setVisibility(View.GONE);
                                }
                            } else {
                                listAdapter.addData(bean.getList());
                            }
                            // A short page means no more data; e.g. pageSize 20 with 12 rows ends
                            // paging, while exactly 20 allows another request.
                            if (bean.getList().size() < pageInfo.pageSize) {
                                listAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                listAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                            // Advances after both outcomes, so a further load asks for the next
                            // page.
                            pageInfo.nextPage();
                        } else {
                            // An empty first page shows the no-data view; an empty later page just
                            // ends paging.
                            if (pageInfo.isFirstPage()) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                firstLayout.setVisibility(View.GONE);
                            } else {
                                listAdapter.getLoadMoreModule().loadMoreEnd();
                            }
                        }
                    }
                });
    }
}
