/*
 * Searches users by keyword and shows the results in a paged list with load-more. Pressing the
 * search button with non-blank text resets pageInfo, stores the trimmed text in searchKeyword and
 * calls searchUsers; the adapter's load-more module then calls searchUsers again for later pages
 * with the same stored keyword. Each successful response advances pageInfo, and tapping a result
 * opens that user's detail page.
 */
package com.calvevik.date.main.message;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.SearchUserAdapter;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.SearchUserBean;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.CustomLoadMoreView;
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UserSearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView searchButton;
    private RecyclerView resultRecyclerView;
    private SearchUserAdapter searchAdapter;
    private PageInfo pageInfo;
    private LinearLayout noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataText;

    private LinearLayout titleLayout;

    private UserDetailsViewModel viewModel;

    /**
     * Keyword of the current search; load-more pages reuse it, so editing the text box without
     * pressing search does not change later pages.
     */
    private String searchKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleLayout is assigned only in initView, so this call depends on super.onCreate having
        // already run initView.
        ImmersionBar.setTitleBar(this, titleLayout);
    }

    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.ll_user_search_title);
        backButton = findViewById(R.id.iv_user_search_back);
        searchEditText = findViewById(R.id.et_user_search_content);
        clearButton = findViewById(R.id.iv_user_search_content_clear);
        searchButton = findViewById(R.id.tv_user_search_search);
        resultRecyclerView = findViewById(R.id.rv_user_search_content);
        noDataLayout = findViewById(R.id.ll_common_no_data);
        noDataIcon = findViewById(R.id.iv_common_no_data_icon);
        noDataText = findViewById(R.id.tv_common_no_data_desc);
    }

    @Override
    protected void initData() {
        // The no-data view's icon, text and colour are set once here and reused for every search
        // that finds nothing.
        noDataIcon.setImageResource(R.drawable.no_fate_icon);
        noDataText.setText(getText(R.string.cannt_search_this_user_flag).toString());
        noDataText.setTextColor(ContextCompat.getColor(this, R.color.red_palest));
        pageInfo = new PageInfo();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        resultRecyclerView.setLayoutManager(linearLayoutManager);
        resultRecyclerView.addItemDecoration(new VerticalDividerItemDecoration(
                this,
                getResources().getDrawable(R.drawable.divider_comm_drawable),
                1));
        searchAdapter = new SearchUserAdapter(context);
        searchAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        resultRecyclerView.setAdapter(searchAdapter);
        // Sets up load-more on the adapter created above, so it has to come after the adapter is
        // built.
        initDialogProvider();
        searchEditText.requestFocus();
        viewModel = ViewModelProviders.of(this).get(UserDetailsViewModel.class);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box has text, including text that is
                // only whitespace.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        searchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the bean from searchAdapter, the same adapter this listener is attached
                // to, and opens the detail page by its user_id.
                SearchUserBean.ListBean bean = (SearchUserBean.ListBean) searchAdapter.getData().get(position);
                UserDetailActivity.start(UserSearchActivity.this, bean.getUser_id());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_search_back:
                this.finish();
                break;
            case R.id.iv_user_search_content_clear:
                // Clearing the text fires afterTextChanged, which hides the clear button; results
                // already shown stay on screen.
                searchEditText.setText("");
                break;
            case R.id.tv_user_search_search:
                // Blank or whitespace-only input does nothing beyond tracking the click, which is
                // why tracking is called before this early return as well as at the end.
                if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A new search starts from the first page, so its response replaces the list
                // instead of appending to it.
                pageInfo.reset();
                searchKeyword = searchEditText.getText().toString().trim();
                searchUsers();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initDialogProvider() {
        searchAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                onLoadMoreRequested();
            }
        });
        // Load-more starts by itself when the end of the list is reached, but not while the rows
        // do not fill the screen, so a short first page does not trigger a second request.
        searchAdapter.getLoadMoreModule().setAutoLoadMore(true);
        searchAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMoreRequested() {
        searchUsers();
    }

    private void searchUsers() {

        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.userSearchPath)
                .addParam("access_token", accessToken)
                .addParam("key", searchKeyword)
                .addParam("page", "" + pageInfo.page)
                .addParam("limit", "" + pageInfo.livePageSize);


        request.execute(new ResponseCallback<SearchUserBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(SearchUserBean searchUserBean) {
                // Load-more is enabled again on every response so that it keeps working after a
                // new search.
                searchAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // On the first page, results replace the list, or the no-data view is shown if
                // there are none; later pages are appended.
                if (pageInfo.isFirstPage()) {
                    if (searchUserBean.getList().size() > 0) {
                        resultRecyclerView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        searchAdapter.setList(searchUserBean.getList());
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        resultRecyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    searchAdapter.addData(searchUserBean.getList());
                }

                // A page shorter than livePageSize ends load-more. For example, with a
                // livePageSize of 10, 4 results mark the end while 10 leave load-more ready for
                // the next page.
                if (searchUserBean.getList().size() < pageInfo.livePageSize) {
                    searchAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    searchAdapter.getLoadMoreModule().loadMoreComplete();
                }
                // Advances after each success so that the next load-more asks for the following
                // page.
                pageInfo.nextPage();
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                searchAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // A failed load leaves pageInfo unchanged, so the next load-more asks for the same
                // page.
                searchAdapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }

}
