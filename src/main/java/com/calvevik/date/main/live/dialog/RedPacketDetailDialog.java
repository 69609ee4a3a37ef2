/*
 * Shows a red packet's grab records page by page, together with a grabbed-versus-total counter.
 * initData builds the adapter and its load-more hook, obtains a RedPacketViewModel scoped to the
 * parent fragment or to this dialog, and requests the first page. setupKeyListener requests the
 * page currently held in pageInfo, and bindPage renders the result. bindPage replaces or appends
 * to the list, ends loading when a page comes back short or empty, and advances pageInfo after
 * every non-null response, so each load-more asks for the next page.
 */
package com.calvevik.date.main.live.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.live.adapter.RedPacketDetailAdapter;
import com.calvevik.date.main.live.bean.RedPacketDetailBean;
import com.calvevik.date.main.live.viewmodel.RedPacketViewModel;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import java.util.Collection;
import java.util.List;

public class RedPacketDetailDialog extends BaseDialogFragment {

    private RedPacketDetailAdapter adapter;
    private TextView numText;
    private RecyclerView recyclerView;
    private String rpId;
    private String ownerUserId;
    private RedPacketViewModel viewModel;
    /**
     * Page cursor shared by setupKeyListener and bindPage; it must exist before the first request.
     */
    private PageInfo pageInfo;

    public static RedPacketDetailDialog newInstance(String rpId, String ownerUserId) {
        Bundle bundle = new Bundle();
        bundle.putString("rp_id",rpId);
        bundle.putString("owner_user_id",ownerUserId);

        RedPacketDetailDialog dialog = new RedPacketDetailDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        super.handleArguments(savedInstanceState);
        rpId = savedInstanceState.getString("rp_id");
        ownerUserId = savedInstanceState.getString("owner_user_id");
    }

    @Override
    protected void initView(View view) {
        numText = findView(view, R.id.dialog_red_packet_detail_num_tv);
        recyclerView = findView(view,R.id.dialog_red_packet_detail_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    }

    @Override
    protected void initData() {
        // The owner id is passed to the adapter for its rows.
        adapter = new RedPacketDetailAdapter(ownerUserId);
        recyclerView.setAdapter(adapter);
        com.chad.library.adapter.base.module.BaseLoadMoreModule mWrapAdapter = adapter.getLoadMoreModule();
        if (mWrapAdapter != null) {
            mWrapAdapter.setEnableLoadMoreIfNotFullPage(false);
            // Each load-more trigger requests the page that pageInfo now points to.
            mWrapAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    setupKeyListener();
                }
            });
        }

        //有父Fragment时与其共享ViewModel,否则使用自身作为作用域
        Fragment fragment=getParentFragment();
        if (fragment==null){
            fragment=this;
        }

        // Created before setupKeyListener, which reads page and pageSize from it.
        pageInfo = new PageInfo();
        viewModel = ViewModelProviders.of(fragment).get(RedPacketViewModel.class);
        setupKeyListener();
    }

    private void setupKeyListener() {
        // Each call observes a new LiveData tied to this fragment's lifecycle, and each result
        // goes to bindPage.
        viewModel.loadRedPacketDetail(rpId, pageInfo.page,pageInfo.pageSize).observe(this, new Observer<RedPacketDetailBean>() {
            @Override
            public void onChanged(RedPacketDetailBean bean) {
                onDetailLoaded(bean);
            }

            public void onDetailLoaded(RedPacketDetailBean bean) {
                bindPage(bean);
            }
        });
    }

    private void bindPage(RedPacketDetailBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.rp != null) {
           // Fills the counter from get_num and num of the packet summary.
           numText.setText(getString(R.string.live_room_red_packet_remaining,
                   bean.rp.get_num,bean.rp.num));
        }

        com.chad.library.adapter.base.module.BaseLoadMoreModule loadMore = adapter.getLoadMoreModule();
        List<RedPacketDetailBean.RedPacketDetailItem> rpDataList = bean.list;
        if(rpDataList != null && rpDataList.size() > 0) {
            // The first page replaces the list; later pages are appended and the pending load-more
            // is marked complete.
            if (pageInfo.isFirstPage()) {
                adapter.setNewInstance(rpDataList);
            } else {
                adapter.addData((Collection) rpDataList);
                if (loadMore != null) {
                    loadMore.loadMoreComplete();
                }
            }
            // A short page means there is no more data, e.g. 7 rows with pageSize 20 ends and
            // disables load-more.
            if (rpDataList.size() < pageInfo.pageSize) {
                if (loadMore != null) {
                    loadMore.loadMoreEnd();
                    loadMore.setEnableLoadMore(false);
                }
            }
        } else if (!pageInfo.isFirstPage() && loadMore != null) {
            loadMore.loadMoreEnd();
        }
        // Advances even after an empty page, so the next request asks for the following page
        // number.
        pageInfo.nextPage();
    }
    @Override
    protected boolean useNormalStyle() {
        return true;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_red_packet_detail_layout;
    }
}
