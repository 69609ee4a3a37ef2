/*
 * Shows a group's members as a paged list. start passes the member count and the group id, and
 * parseIntent puts the count in the title and keeps the id for requests. initData creates the
 * paging state, hooks up the adapter's load-more module and loads the first page with a loading
 * dialog; later pages load without it when the list scrolls to its end. bindMembers replaces or
 * appends rows, ends paging when a page comes back short, and advances PageInfo. Tapping a row
 * opens that member's user detail screen.
 */
package com.calvevik.date.main.message.session;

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
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.adapter.GroupAllMemberAdapter;
import com.calvevik.date.main.message.bean.GroupMemberBean;
import com.gyf.immersionbar.ImmersionBar;

public class GroupAllMemberActivity extends BaseActivity {

    private FrameLayout titleLayout;
    private ImageView backButton;
    private TextView titleContent;
    private ImageView rightButton;
    private RecyclerView memberRecyclerView;
    private GroupAllMemberAdapter memberAdapter;
    private PageInfo pageInfo;
    private String teamId;

    /**
     * groupMemberNum is used only for the title; paging relies on page sizes, not on this count.
     */
    public static void start(Context context, int groupMemberNum, String groupId) {
        Intent intent = new Intent(context, GroupAllMemberActivity.class);
        intent.putExtra("group_member_num", groupMemberNum);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_all_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setTitleBar(this, titleLayout);
    }

    @Override
    protected void initView() {
        titleLayout = (FrameLayout) findViewById(R.id.fl_title_common);
        backButton = (ImageView) findViewById(R.id.iv_title_common_back);
        titleContent = (TextView) findViewById(R.id.tv_title_common_content);
        rightButton = (ImageView) findViewById(R.id.iv_title_common_right);

        memberRecyclerView = (RecyclerView) findViewById(R.id.rv_group_all_member);
    }

    @Override
    protected void initData() {
        parseIntent(getIntent());

        pageInfo = new PageInfo();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        memberRecyclerView.setLayoutManager(layoutManager);

        memberAdapter = new GroupAllMemberAdapter(this);
        memberRecyclerView.setAdapter(memberAdapter);

        initDialogProvider();

        loadMembers(true);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finish();
            }
        });

        memberAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupMemberBean.ListBean item = (GroupMemberBean.ListBean) adapter.getData().get(position);
                UserDetailActivity.start(GroupAllMemberActivity.this, item.getUser_id());
            }
        });
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            // A missing extra leaves the count at 0 and teamId null, which is then sent as
            // team_id.
            int groupMemberNum = intent.getIntExtra("group_member_num", 0);
            teamId = intent.getStringExtra("group_id");

            titleContent.setText(getText(R.string.group_member).toString() + "(" + groupMemberNum + ")");
        }
    }

    private void initDialogProvider() {
        // Configures the adapter's load-more module rather than a dialog: reaching the list end
        // calls onLoadMore, which fetches the next page.
        memberAdapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                GroupAllMemberActivity.this.onLoadMore();
            }
        });

        memberAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Auto-load fires when scrolling reaches the end, but not when the first page does not
        // fill the screen.
        memberAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMore() {
        loadMembers(false);
    }

    /**
     * needDialog is true only for the first load from initData. page and limit come from pageInfo,
     * and the page number advances only in bindMembers, so a failed request is retried for the
     * same page.
     */
    private void loadMembers(boolean needDialog) {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest liveDataRequest = HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.teamMembersPath);
        liveDataRequest.addParam("access_token", accessToken)
                .addParam("team_id", teamId)
                .addParam("page", "" + pageInfo.page)
                .addParam("limit", "" + pageInfo.pageSize)
                .execute(new ResponseCallback<GroupMemberBean>(dialogProvider, needDialog, false) {
                    @Override
                    public void onSuccess(GroupMemberBean resp) {
                        bindMembers(resp);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Puts the load-more footer into its failed state; pageInfo is not
                        // advanced, so the next attempt asks for the same page.
                        memberAdapter.getLoadMoreModule().loadMoreFail();
                    }
                });
    }

    private void bindMembers(GroupMemberBean resp) {
        // Checked before nextPage runs at the end, so only the first response replaces the list
        // and later ones append.
        if (pageInfo.isFirstPage()) {
            memberAdapter.setList(resp.getList());
        } else {
            memberAdapter.addData(resp.getList());
        }

        // A short page marks the end. Example: if pageSize were 20, a reply with 7 rows calls
        // loadMoreEnd, while exactly 20 keeps paging, so one more request follows, which may
        // return 0 rows and then end.
        if (resp.getList().size() < pageInfo.pageSize) {
            memberAdapter.getLoadMoreModule().loadMoreEnd();
        } else {
            memberAdapter.getLoadMoreModule().loadMoreComplete();
        }
        pageInfo.nextPage();
    }
}
