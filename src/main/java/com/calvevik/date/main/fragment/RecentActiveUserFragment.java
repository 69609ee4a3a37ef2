/*
 * Lists recent active users for one room and lets the host invite them. The list request sends the
 * room id and a sex filter; a popup changes the filter and reloads the list. Tapping a row's child
 * view sends an invite only for a user not yet invited. On success the row is marked invited and
 * redrawn in place.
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
import com.calvevik.date.R;
import com.calvevik.date.base.BaseFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.adapter.RecentActiveUserAdapter;
import com.calvevik.date.main.bean.RecentActiveUserBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.SexSelectPopup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 最近活跃用户列表
 */
public class RecentActiveUserFragment extends BaseFragment implements View.OnClickListener {
    private int rid;
    private LinearLayout sexTypeLayout;
    private TextView sexTypeText;
    private RecyclerView recyclerView;
    private RecentActiveUserAdapter adapter;
    private FrameLayout noMemberLayout;
    /**
     * Only the first list request and the first label use this; popup choices are passed on
     * directly and do not change it.
     */
    private int sex;


    /**
     * rid is sent with every list and invite request. sex picks the first list filter and the
     * initial label. Both are kept in the arguments, so a page the framework re-creates with its
     * dialog (through the no-argument constructor below) still has them.
     */
    public RecentActiveUserFragment(int rid, int sex) {
        Bundle args = new Bundle();
        args.putInt("rid", rid);
        args.putInt("sex", sex);
        setArguments(args);
    }

    public RecentActiveUserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read back from the arguments set by the two-argument constructor.
        rid = getArguments().getInt("rid");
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
    protected void initView(View rootView) {
        sexTypeLayout = rootView.findViewById(R.id.ll_recent_active_user_type);
        sexTypeText = rootView.findViewById(R.id.tv_recent_active_user_type);
        recyclerView = rootView.findViewById(R.id.rv_recent_active_user);
        noMemberLayout = rootView.findViewById(R.id.fl_no_member);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentActiveUserAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The label is set only for 1 or 2; any other value keeps the layout's own text until a
        // choice is made in the popup.
        if (sex == 1) {
            sexTypeText.setText(getText(R.string.man).toString());
        } else if (sex == 2) {
            sexTypeText.setText(getText(R.string.woman).toString());
        }
        requestActiveUsers(sex);

    }

    @Override
    protected void initListener() {
        sexTypeLayout.setOnClickListener(this);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RecentActiveUserBean.ListBean user = (RecentActiveUserBean.ListBean) adapter.getData().get(position);
                // Users already marked invited are skipped, so extra taps on an invited row send
                // nothing.
                if (!user.isInvite()) {
                    inviteUser(position, user);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_recent_active_user_type) {
            SexSelectPopup sexSelectPopup = new SexSelectPopup(getActivity());
            sexSelectPopup.showBelow(sexTypeLayout);
            sexSelectPopup.setListener(new SexSelectPopup.SexSelectListener() {
                @Override
                public void onSelected(int sex) {
                    // Any value other than 1 or 2 is shown as "all" and sent to the server
                    // unchanged as the filter.
                    if (sex == 1) {
                        sexTypeText.setText(getText(R.string.man).toString());
                    } else if (sex == 2) {
                        sexTypeText.setText(getText(R.string.woman).toString());
                    } else {
                        sexTypeText.setText(getText(R.string.all).toString());
                    }
                    requestActiveUsers(sex);

                }
            });
        }
        // Click tracking runs for every click, including clicks that do not open the popup.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 请求最近活跃用户列表
     *
     * @param sex 性别：1男，2女，其他为全部
     */
    private void requestActiveUsers(int sex) {
        String token = PreferenceStore.getString("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomInviteListPath)
                .addParam("access_token", token)
                .addParam("rid", rid + "")
                .addParam("sex", sex + "")
                .execute(new ResponseCallback<RecentActiveUserBean>(dialogProvider,true,false) {
                    @Override
                    public void onSuccess(RecentActiveUserBean mData) {
                        RecentActiveUserBean beans = (RecentActiveUserBean) mData;
                        handleUsers(beans);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleUsers(RecentActiveUserBean mData) {
                        // An empty result only hides the list; the adapter keeps its previous rows
                        // behind the no-member view.
                        if (mData.getList().size() > 0) {
                            noMemberLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A new list from the server replaces the adapter's rows on each
                            // filter change.
                            adapter.setNewInstance(mData.getList());
                            adapter.notifyDataSetChanged();
                        } else {
                            noMemberLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 邀请用户
     */
    private void inviteUser(int position, RecentActiveUserBean.ListBean user) {
        String token = PreferenceStore.getString("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomInviteWheatPath)
                .addParam("access_token", token)
                .addParam("rid", rid + "")
                .addParam("uid", user.getUser_id())
                .execute(new ResponseCallback<RecentActiveUserBean>(dialogProvider,false,false) {
                    @Override
                    public void onSuccess(RecentActiveUserBean mData) {
                        RecentActiveUserBean beans = (RecentActiveUserBean) mData;
                        handleInviteResult(beans);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }
                    // The response body is not read. Success alone marks the user invited and
                    // redraws the row at the position taken when it was tapped.
                    public void handleInviteResult(RecentActiveUserBean mData){
                        user.setInvite(true);
                        adapter.setData(position, user);
                        ToastUtils.show((Object) getText(R.string.invite_success).toString());
                    }
                });

    }

}
