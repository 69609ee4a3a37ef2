/*
 * Lets the user select members of a group and remove them through the HTTP API. Members are
 * fetched page by page, and the first entry of the first page is never shown. Tapping a row
 * toggles it in selectedMembers and restyles the complete button. Complete builds a confirmation
 * text from the selected names, and the dialog's stop callback sends the comma-joined ids for
 * removal. After a successful removal, the list reloads from the first page, a MsgEvent of type 34
 * is posted and the selection is cleared.
 */
package com.calvevik.date.main.message.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.dialog.ConfirmDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.message.adapter.GroupRemoveMemberAdapter;
import com.calvevik.date.main.message.bean.GroupMemberBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.AnimationCallback;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

public class GroupRemoveMemberActivity extends BaseActivity {

    private FrameLayout titleLayout;
    private ImageButton backButton;
    private TextView completeText;
    private RecyclerView memberRecycler;
    private LinearLayout noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataText;

    /**
     * Maps user id to display name for each selected row. Entries are read by index, so the order
     * of names and ids follows the ArrayMap's internal key order, not the order in which rows were
     * tapped.
     */
    private ArrayMap<String, String> selectedMembers = new ArrayMap<>();
    private String groupId;
    private GroupRemoveMemberAdapter memberAdapter;
    /**
     * Holds the page number and page size sent to the server. It advances after each successful
     * load and is reset after a removal.
     */
    private PageInfo pageInfo;

    public static void openRemoveMember(Context context, String groupId) {
        Intent intent = new Intent(context, GroupRemoveMemberActivity.class);
        // The "group_id" key must match what parseIntent reads.
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_remove_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.setTitleBar(this, titleLayout);
    }


    @Override
    protected void initView() {
        titleLayout = (FrameLayout) findViewById(R.id.fl_group_remove_member_title);
        backButton = (ImageButton) findViewById(R.id.ib_group_remove_member_back);
        completeText = (TextView) findViewById(R.id.tv_group_remove_member_complete);
        memberRecycler = (RecyclerView) findViewById(R.id.rv_group_remove_member);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_common_no_data);
        noDataIcon = (ImageView) findViewById(R.id.iv_common_no_data_icon);
        noDataText = (TextView) findViewById(R.id.tv_common_no_data_desc);
    }

    @Override
    protected void initData() {
        // groupId has to be set before the first loadMembers call, which sends it as team_id.
        parseIntent(getIntent());
        pageInfo = new PageInfo();
        noDataText.setText(getText(R.string.no_more_member).toString());
        noDataText.setTextColor(ContextCompat.getColor(this, R.color.red_palest));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        memberRecycler.setLayoutManager(manager);
        memberAdapter = new GroupRemoveMemberAdapter(this);
        memberRecycler.setAdapter(memberAdapter);

        // The load-more listener is attached before the first page is requested.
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

        completeText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Taps are ignored while nothing is selected, which backs up the non-clickable
                // styling.
                if (selectedMembers.size() > 0) {
                    String content;
                    // buildSelectedNames lists at most two names. Above two selections the total
                    // is appended, e.g. five selected gives two names followed by 5 and the people
                    // suffix.
                    if (selectedMembers.size() > 2) {
                        // Above two selections, the total is appended, e.g. five selected gives
                        // two names followed by 5 and the people suffix.
                        content = GroupRemoveMemberActivity.this.getText(R.string.sure_remove).toString() + " " + GroupRemoveMemberActivity.this.buildSelectedNames() + GroupRemoveMemberActivity.this.getText(R.string.wait).toString() + selectedMembers.size() + GroupRemoveMemberActivity.this.getText(R.string.people_flag).toString();
                    } else {
                        content = GroupRemoveMemberActivity.this.getText(R.string.sure_remove).toString() + " " + GroupRemoveMemberActivity.this.buildSelectedNames() + " " + GroupRemoveMemberActivity.this.getText(R.string.ma_flag).toString();
                    }
                    ConfirmDialog dialog = new ConfirmDialog(GroupRemoveMemberActivity.this, content, 1);
                    dialog.setListener(new AnimationCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onStop() {

                            // Removal starts from the dialog's onStop callback; onStart does
                            // nothing.
                            GroupRemoveMemberActivity.this.removeSelectedMembers();

                        }
                    });
                    dialog.show();
                }
            }
        });

        memberAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupMemberBean.ListBean listData = (GroupMemberBean.ListBean) adapter.getData().get(position);

                // Tapping toggles membership by user id, and the row's select flag is kept in step
                // with the map.
                if (selectedMembers.containsKey(listData.getUser_id())) {
                    selectedMembers.remove(listData.getUser_id());
                    listData.setSelect(false);
                } else {
                    selectedMembers.put(listData.getUser_id(), listData.getName());
                    listData.setSelect(true);
                }
                // Writing the bean back at the same position redraws only that row with its new
                // selected state.
                memberAdapter.setData(position, listData);

                // The button is active and solid whenever at least one member is selected, and
                // faded and non-clickable otherwise.
                if (selectedMembers.size() > 0) {
                    completeText.setClickable(true);
                    completeText.setTextColor(ContextCompat.getColor(GroupRemoveMemberActivity.this, R.color.white));
                    completeText.setBackgroundResource(R.drawable.all_red_rose_shape);
                } else {
                    completeText.setClickable(false);
                    completeText.setTextColor(ContextCompat.getColor(GroupRemoveMemberActivity.this, R.color.white_sixty));
                    completeText.setBackgroundResource(R.drawable.all_thirty_red_rose_twelve_shape);
                }
            }
        });

    }

    private void initDialogProvider() {

        // Despite its name, this configures the adapter's load-more behaviour. Scrolling to the
        // end calls reloadFirstPage, which actually loads the next page.
        memberAdapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                reloadFirstPage();
            }
        });
        memberAdapter.getLoadMoreModule().setAutoLoadMore(true);
        //去掉加载完成页面
        memberAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * 加载下一页
     */
    private void reloadFirstPage() {
        // Uses the page already advanced by the previous success and shows no loading dialog.
        loadMembers(false);
    }


    private void parseIntent(Intent intent) {
        if (intent != null) {
            groupId = intent.getStringExtra("group_id");
        }
    }

    /**
     * Remove the selected members
     */
    private void removeSelectedMembers() {
        // The access token comes from preferences. The ids are sent as one comma-separated string,
        // e.g. "a,b,c".
        String accessToken = PreferenceStore.getString2("access_token");

        String url = ApiUrls.apiBaseUrl + ApiUrls.teamRemovePath;
        LiveDataRequest builder = (LiveDataRequest) HttpClient.newRequest(url)
                .param("access_token", accessToken)
                .param("team_id", groupId)
                .param("user_ids", buildSelectedIds());

        // A loading dialog is shown while the removal runs.
        builder.requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean data) {
                handleRemoveSuccess(data);
            }

            @Override
            public void onError(ApiException e) {
                // Errors go to the base handling only; the selection stays as it was, so the user
                // can try again.
                super.onError(e);
            }

            private void handleRemoveSuccess(CommonBean data) {
                // The reset has to come before loadMembers so the request asks for the first page
                // and the result replaces the list instead of appending to it.
                pageInfo.reset();  //重置到第一页，重新加载数据
                loadMembers(true);
                MsgEvent event = new MsgEvent();
                event.setType(34);
                EventBus.getDefault().post(event);
                // Once the selection is empty, the reload's handler puts the complete button back
                // into its inactive style.
                selectedMembers.clear();
            }
        });
    }


    /**
     * Load the group members
     */
    private void loadMembers(boolean showLoading) {
        // Sends pageInfo's current page and page size; showLoading is true for the first load and
        // after a removal, and false for scroll loads.
        String accessToken = PreferenceStore.getString2("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.teamMembersPath;
        LiveDataRequest builder = (LiveDataRequest) HttpClient.newRequest(url)
                .param("access_token", accessToken)
                .param("team_id", groupId)
                .param("page", "" + pageInfo.page)
                .param("limit", "" + pageInfo.pageSize);

        builder.requestResult(new ResponseCallback<GroupMemberBean>(dialogProvider, showLoading, false) {
            @Override
            public void onSuccess(GroupMemberBean data) {
                handleMemberList(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Marks load-more as failed without advancing the page, so a retry asks for the
                // same page.
                memberAdapter.getLoadMoreModule().loadMoreFail();
            }

            private void handleMemberList(GroupMemberBean data) {
                // The size is logged before the first-page entry is removed.
                Logger.log(data.getList().size() + "数据大小");
                // A successful page resets the complete button to its inactive style while nothing
                // is selected.
                if (selectedMembers.size() == 0) {
                    completeText.setClickable(false);
                    completeText.setTextColor(ContextCompat.getColor(GroupRemoveMemberActivity.this, R.color.white_sixty));
                    completeText.setBackgroundResource(R.drawable.all_thirty_red_rose_twelve_shape);
                }

                // A first page that is empty, or holds only its one hidden entry, hides the list
                // and shows the no-more-member view. Otherwise, entry 0 is dropped before the list
                // replaces the adapter contents; later pages are appended unchanged.
                if (pageInfo.isFirstPage()) {
                    if (data.getList().size() > 0) {
                        if (data.getList().size() == 1) {
                            memberRecycler.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            data.getList().remove(0);
                            memberAdapter.setList(data.getList());
                            memberAdapter.notifyDataSetChanged();
                        }

                    } else {
                        memberRecycler.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    memberAdapter.addData(data.getList());
                }
                // On the first page, the size checked here is after entry 0 was removed. With a
                // pageSize of 20, a full page of 20 becomes 19, so neither end nor complete is
                // called; a page of 19 becomes 18, which ends loading.
                if (data.getList().size() < pageInfo.pageSize) {
                    if (pageInfo.isFirstPage()) {
                        if (data.getList().size() < pageInfo.pageSize - 1) {
                            memberAdapter.getLoadMoreModule().loadMoreEnd();
                        }
                    } else {
                        memberAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                } else {
                    memberAdapter.getLoadMoreModule().loadMoreComplete();
                }
                // Advances even after an empty first page.
                pageInfo.nextPage();
            }
        });
    }

    /**
     * Build the names of the first two selected members
     */
    private String buildSelectedNames() {
        // Joins the first two selected names with "、", e.g. names A, B and C give "A、B". An empty
        // selection gives "".
        String names = "";
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (i == 0) {
                names += selectedMembers.valueAt(i);
            } else if (i == 1) {
                names += "、" + selectedMembers.valueAt(i);
            }
        }
        return names;
    }

    /**
     * Build the selected ids
     */
    private String buildSelectedIds() {
        // Comma-joins every selected id with no trailing comma, e.g. three ids give "a,b,c". An
        // empty selection gives "".
        String ids = "";
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (i == selectedMembers.size() - 1) {
                ids += selectedMembers.keyAt(i);
            } else {
                ids += selectedMembers.keyAt(i) + ",";
            }
        }
        return ids;
    }

}
