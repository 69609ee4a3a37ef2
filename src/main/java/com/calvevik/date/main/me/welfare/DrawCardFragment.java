/*
 * Card-draw screen that shares a WelfareViewModel scoped to the host activity and reports
 * navigation requests to it through postResult. initData builds a three-column grid of cards, and
 * onFirstLoad, which dereferences the view model created there, fetches the remaining draw count
 * into remainingTimes. A card tap draws when that count is positive, shows a tips dialog when it
 * is zero, and requests the count again while it is still unknown. Each draw result updates the
 * count and may open the award dialog.
 */
package com.calvevik.date.main.me.welfare;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.me.adapter.DrawCardAdapter;
import com.calvevik.date.main.me.bean.DrawCardTimes;
import com.calvevik.date.main.me.bean.LotteryResult;
import com.calvevik.date.main.me.welfare.dialog.DrawCardDialog;
import com.calvevik.date.main.me.welfare.dialog.DrawCardRuleDialog;
import com.calvevik.date.main.me.welfare.viewmodel.WelfareViewModel;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 幸运抽奖
 *
 */
public class DrawCardFragment extends BaseDataFragment {

    private TextView tvRemainingTimes;
    private RecyclerView rvAward;
    private TextView tvRule;
    private TextView tvRecord;

    /**
     * -1 means the count has not been loaded yet; onFirstLoad never stores -1, so the value stays
     * -1 until a real count arrives.
     */
    private int remainingTimes = -1;
    private WelfareViewModel viewModel;

    public static DrawCardFragment newInstance() {
        Bundle bundle = new Bundle();
        DrawCardFragment fragment = new DrawCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createLoadingView( ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView( ViewGroup container) {
        return inflateView(container, R.layout.fragment_draw_card_layout);
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }


    /**
     * Leaving the page posts -1 to the shared view model, and the null check covers an exit before
     * initData has created it.
     */
    @Override
    protected void exitPage() {
        if (viewModel != null) {
            viewModel.postResult(-1);
        }
    }

    @Override
    protected void onContentReady() {
        // A clickable root consumes touches on empty areas, so they do not reach views underneath.
        rootView.setClickable(true);
        findView(R.id.top_bar_container_fl).setBackgroundColor(getResources().getColor(R.color.transparent));
        // The top bar is made transparent and handed to ImmersionBar so that it is laid out
        // against the status bar.
        ImmersionBar.setTitleBar(this, new View[]{findView(R.id.top_bar_container_fl)});
        initTopBarViews();
        setTopBarLeftIconResource(R.drawable.back_white);

        tvRemainingTimes = (TextView) findView(R.id.frag_draw_card_remaining_times_tv);
        rvAward = (RecyclerView) findView(R.id.frag_draw_card_rv);
        tvRule = (TextView) findView(R.id.frag_draw_card_rule_tv);
        tvRecord = (TextView) findView(R.id.frag_draw_card_record_tv);
    }

    @Override
    protected void initData() {
        // Content is shown immediately, and the remaining count is filled in later by onFirstLoad.
        showContent();
        // Scoped to the activity, so fragments of the same activity that look it up this way share
        // this instance and its posted results.
        viewModel = ViewModelProviders.of(requireActivity()).get(WelfareViewModel.class);
        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvAward.setLayoutManager(layoutManager);

        final DrawCardAdapter adapter = new DrawCardAdapter();
        rvAward.setAdapter(adapter);

        adapter.setClickListener(new DrawCardAdapter.CardClickListener() {
            @Override
            public void onCardClicked(int position) {
                // The position is ignored, so any card tap counts as a draw. While the count is
                // unknown, a tap repeats the count request instead of drawing.
                if (remainingTimes == -1) {
                    onFirstLoad();
                    return;
                }
                if (remainingTimes > 0) {
                    drawCard();
                } else {
                    // With no draws left, confirming this dialog posts 5 to the view model, and
                    // cancelling only closes it.
                    final TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance(true, true);
                    tipsDialog.setTipsText(getString(R.string.no_draws_tips));
                    tipsDialog.setConfirmText(getString(R.string.join_team));
                    tipsDialog.setConfirmTextColor(getResources().getColor(R.color.color_1D6FE9));

                    tipsDialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
                        @Override
                        public void onConfirm() {
                            tipsDialog.dismiss();
                            viewModel.postResult(5);
                        }

                        @Override
                        public void onCancel() {
                            tipsDialog.dismiss();
                        }
                    });
                    tipsDialog.show(getChildFragmentManager(), "TipsDialogFragment");
                }
            }
        });
    }

    /**
     * Every reply dismisses loading, and a null reply changes nothing else. The count is stored
     * and shown before the award check, so it refreshes even when no award list comes back.
     */
    private void drawCard() {
        showLoading(false);
        viewModel.loadLotteryResult().observe(this, new Observer<LotteryResult>() {
            @Override
            public void onChanged(LotteryResult lotteryResult) {
                DrawCardFragment.this.dismissLoading();
                if (lotteryResult == null) {
                    return;
                }
                remainingTimes = lotteryResult.remainingTimes;
                showRemainingTimes(lotteryResult.remainingTimes);
                if (lotteryResult.award_list == null) {
                    return;
                }
                DrawCardDialog.newInstance(lotteryResult.award_list.gift_name,
                        lotteryResult.award_list.number,
                        lotteryResult.award_list.gift_icon).show(getChildFragmentManager(), "DrawCardDialog");
            }
        });
    }

    @Override
    protected void onFirstLoad() {
        // A reply of -1 is ignored, so remainingTimes keeps its previous value.
        viewModel.loadDrawCardTimes().observe(this, new Observer<DrawCardTimes>() {
            @Override
            public void onChanged(DrawCardTimes drawCardTimes) {
                if (drawCardTimes.number == -1) {
                    return;
                }
                remainingTimes = drawCardTimes.number;
                showRemainingTimes(drawCardTimes.number);
            }
        });
    }

    private void showRemainingTimes(int times) {
        tvRemainingTimes.setText(getString(R.string.dt_draw_card_remaining_times, times));
    }

    @Override
    protected void onDataLoaded() {
        // The record link posts 2 only when checkNetwork passes, while the rule link opens its
        // dialog directly.
        tvRecord.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (checkNetwork()) {
                    viewModel.postResult(2);
                }
            }
        });

        tvRule.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                DrawCardRuleDialog.setupKeyListener().show(getChildFragmentManager(), "DrawCardRuleDialog");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // User info is refreshed when this view is destroyed, after any draws made on the screen.
        UserSession.getInstance().refreshUserInfo(false, true);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }
}
