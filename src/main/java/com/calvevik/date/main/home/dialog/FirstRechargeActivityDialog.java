/*
 * Shows the first-recharge reward popup. The amount and total-value fields are copied from the
 * FirstRechargeActivitiesBean in the "bean" argument, and its flower count and up to two gifts
 * become entries in a horizontal list. handleArguments stores the bean that initData reads, and a
 * missing bean makes the dialog dismiss itself. The recharge button opens the consumer page and
 * closes the dialog, while onStart gives the window a transparent background, a fixed width and a
 * negative vertical offset.
 */
package com.calvevik.date.main.home.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.adapter.FirstRechargeActivitiesAdapter;
import com.calvevik.date.main.bean.FirstRechargeActivitiesBean;
import com.calvevik.date.main.bean.FirstRechargeActivitiesBuildBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 首充一次的活动 弹窗
 */
public class FirstRechargeActivityDialog extends BaseDialogFragment {

    private FirstRechargeActivitiesBean bean;
    private TextView amountView;
    private TextView sumView;
    private RecyclerView listView;
    private TextView rechargeView;
    /**
     * Rows for the reward list in display order. Entries are only appended, one per reward found
     * in the bean, using type 1 for flowers and type 2 for gifts.
     */
    private List<FirstRechargeActivitiesBuildBean> buildList = new ArrayList<>();

    @Override
    protected void handleArguments(Bundle argument) {
        super.handleArguments(argument);
        // Cast from the serialized argument; a null here sends initData down its dismiss branch.
        bean = (FirstRechargeActivitiesBean) argument.getSerializable("bean");
    }

    @Override
    protected void initView(View parent) {
        amountView = parent.findViewById(R.id.tv_first_recharge_activities_amount_df);
        sumView = parent.findViewById(R.id.tv_first_recharge_activities_sum_df);
        listView = parent.findViewById(R.id.rv_first_recharge_activities_df);
        rechargeView = parent.findViewById(R.id.tv_first_recharge_activities_recharge_df);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is fixed by the sw_dp_210 dimension rather than matching the screen, and height
        // wraps the content.
        params.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_210);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Minus the sw_dp_40 size, so the window sits that far off its gravity position on the y
        // axis.
        params.y = -getResources().getDimensionPixelSize(R.dimen.sw_dp_40);
        window.setAttributes(params);
    }


    @Override
    protected void initData() {
        if (bean != null) {
            amountView.setText(bean.getMoney()); // 开口币金额
            sumView.setText(bean.getSend_money()); // 礼物总价
            // #鲜花 不为0则显示
            if (!TextUtils.equals(bean.getFlower(), "0")) {
                FirstRechargeActivitiesBuildBean item = new FirstRechargeActivitiesBuildBean();
                item.setFlower(bean.getFlower());
                item.setType(1);
                buildList.add(item);
            }
            // #礼物1 （先传1的再传2的）
            if (bean.getGift_one() != null) {
                FirstRechargeActivitiesBuildBean item = new FirstRechargeActivitiesBuildBean();
                item.setIcon(bean.getGift_one().getIcon());
                item.setName(bean.getGift_one().getName());
                item.setNum(bean.getGift_one().getNum());
                item.setType(2);
                buildList.add(item);
            }

            if (bean.getGift_two() != null) {
                FirstRechargeActivitiesBuildBean item = new FirstRechargeActivitiesBuildBean();
                item.setIcon(bean.getGift_two().getIcon());
                item.setName(bean.getGift_two().getName());
                item.setNum(bean.getGift_two().getNum());
                item.setType(2);
                buildList.add(item);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
            // HORIZONTAL orientation lays the reward entries side by side inside the fixed-width
            // window.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            listView.setLayoutManager(layoutManager);
            FirstRechargeActivitiesAdapter adapter = new FirstRechargeActivitiesAdapter();
            listView.setAdapter(adapter);

            // The adapter receives the whole list once, after every entry has been built.
            adapter.addData(buildList);
        } else {
            // With no bean there is nothing to show, so the dialog closes. The recharge click
            // listener below is still attached in this case.
            dismiss();
        }
        setupKeyListener();
    }

    private void setupKeyListener() {
        rechargeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Sends the user to the consumer page and closes the popup in the same tap.
                CommActivity.startConsumer(requireContext());
                dismiss();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_first_recharge_activity;
    }

}
