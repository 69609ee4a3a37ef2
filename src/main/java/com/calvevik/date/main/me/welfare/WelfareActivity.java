/*
 * Hosts the welfare pages in one container and switches between them from integer page states
 * posted to a shared WelfareViewModel. WelfareFragment is placed first, and each posted state adds
 * the team, draw or record page on top, while -1 pops back. currentPage and previousPage keep a
 * one-step history that is saved across recreation. The ViewModel carries the teamId handed to
 * each new TeamFragment.
 */
package com.calvevik.date.main.me.welfare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.common.log.FragmentNavigator;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.me.welfare.viewmodel.WelfareViewModel;
import com.calvevik.date.utils.StatusBarUtils;

public class WelfareActivity extends BaseLazyActivity {
    private WelfareViewModel viewModel;

    /**
     * The page state now shown; 0 means the base WelfareFragment with nothing added on top.
     */
    private int currentPage;//1-抽奖tab 2-抽奖记录 3-组队裂变 4-抽奖tab 加载完成
    private int previousPage;
    /**
     * True when the activity is recreated from saved state; it stops the base page from being
     * replaced again and the entry state from being posted again.
     */
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the fields are already set for anything the base class
        // runs there.
        if (savedInstanceState != null) {
            restored = true;
            currentPage = savedInstanceState.getInt("current_page");
            previousPage = savedInstanceState.getInt("previous_page");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page", currentPage);
        outState.putInt("previous_page", previousPage);
    }

    /**
     * @param teamId     团队id
     * @param enterState 打开本页面需要立即预加载的页面状态
     */
    public static void start(Context context, String teamId, int enterState) {
        Intent intent = new Intent(context, WelfareActivity.class);
        intent.putExtra("team_id", teamId);
        // initData posts enterState, so a non-zero value opens that page over the welfare list at
        // once.
        intent.putExtra("page_index", enterState);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welfare_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A recreated activity gets its pages back from the fragment manager.
        if (!restored) {
            // commitAllowingStateLoss lets the transaction go through even if state has already
            // been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_welfare_container, WelfareFragment.newInstance(), "Welfare_fragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String teamId = null;
        int enterState = 0;
        ////据进入页面不同的需求处理不同的逻辑
        if (null != intent) {
            teamId = intent.getStringExtra("team_id");
            enterState = intent.getIntExtra("page_index", 0);
        }
        //初始化viewModel， 并且把teamId放到viewModel中
        viewModel = ViewModelProviders.of(this).get(WelfareViewModel.class);
        // The teamId from the intent, which may be null, is what TeamFragment receives for states
        // 3 and 5.
        viewModel.setTeamId(teamId);
        observePageChanges();

        if (enterState != 0 && !restored) {
            viewModel.postResult(enterState);
        }

    }

    private void observePageChanges() {
        //viewModel的订阅者，统一页面的切换，处理在此回调中
        viewModel.getResultLiveData().observe(this, new Observer<Integer>() {
            // The ViewModel outlives recreation, so its last state would be delivered again to
            // this new observer and reopen a page; when the activity is restored with a stored
            // value, that first delivery is skipped.
            private boolean skipReplay = restored && viewModel.getResultLiveData().getValue() != null;

            @Override
            public void onChanged(Integer data) {
                if (skipReplay) {
                    skipReplay = false;
                    return;
                }
                handlePage(data);
            }

            public void handlePage(Integer pageState) {
                // Going back from the record page (2) resets the status bar mode, and the history
                // steps back one page; with at most one back-stack entry, both fields return to 0.
                // Example: welfare list then team page gives previous 0 and current 3, and -1 sets
                // current to 0.
                if (pageState == -1) {
                    if (currentPage == 2) {
                        StatusBarUtils.setStatusBarMode(WelfareActivity.this, false);
                    }
                    currentPage = previousPage;
                    //返回上一页面
                    if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                        currentPage = 0;
                        previousPage = 0;
                        StatusBarUtils.setStatusBarMode(WelfareActivity.this, true);
                    }
                    getSupportFragmentManager().popBackStack();
                    return;
                }
                // current和要预跳转的一致，不处理
                if (pageState == currentPage) {
                    return;
                }
                previousPage = currentPage;
                currentPage = pageState;

                switch (pageState) {
                    case 1://打开抽奖界面
                        StatusBarUtils.setStatusBarMode(WelfareActivity.this, false);
                        FragmentNavigator.addFragment(getSupportFragmentManager(), DrawCardFragment.newInstance(), R.id.act_welfare_container, DrawCardFragment.class.getSimpleName());
                        break;
                    case 3://打开组队界面
                        StatusBarUtils.setStatusBarMode(WelfareActivity.this, false);
                        FragmentNavigator.addFragment(getSupportFragmentManager(), TeamFragment.newInstance(viewModel.getTeamId()), R.id.act_welfare_container, TeamFragment.class.getSimpleName());
                        break;
                    case 2://打开抽奖记录界面
                        StatusBarUtils.setStatusBarMode(WelfareActivity.this, true);
                        FragmentNavigator.addFragment(getSupportFragmentManager(), LotteryRecordFragment.newInstance(), R.id.act_welfare_container, LotteryRecordFragment.class.getSimpleName());
                        break;
                    case 4: //组队完成
                        // After a completed team, the team page is popped and the draw page added,
                        // with the history set so that back returns to the welfare list; teamId is
                        // cleared.
                        currentPage = 1;
                        previousPage = 0;
                        viewModel.setTeamId(null);
                        getSupportFragmentManager().popBackStack();
                        FragmentNavigator.addFragment(getSupportFragmentManager(), DrawCardFragment.newInstance(), R.id.act_welfare_container, DrawCardFragment.class.getSimpleName());
                        break;
                    case 5:
                        // Reopens the team page: pops the current page and adds a fresh
                        // TeamFragment with the ViewModel's teamId, and back leads to the welfare
                        // list.
                        currentPage = 3;
                        previousPage = 0;
                        getSupportFragmentManager().popBackStack();
                        FragmentNavigator.addFragment(getSupportFragmentManager(), TeamFragment.newInstance(viewModel.getTeamId()), R.id.act_welfare_container, TeamFragment.class.getSimpleName());
                        break;
                }
            }
        });
    }


}
