/*
 * Checks PaymentOrderAdapter's selection, both as plain state and as drawn rows. The first test
 * moves the selection and replaces the list, with no views involved. The second binds two plans
 * through a RecyclerView in a Robolectric activity and reads which row is marked selected and what
 * price it shows. Plans are built directly with plan, which sets only month and money.
 */
package com.calvevik.date.main.me.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.OrderListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The VIP plan list: which plan is selected, and how a row shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaymentOrderAdapterTest {

    @Test
    public void selectionFollowsThePositionAndDropsOutOfRange() {
        PaymentOrderAdapter adapter = new PaymentOrderAdapter();
        adapter.setList(Arrays.asList(plan(1, 30), plan(3, 78)));
        // A fresh adapter has no selected position, so getSelectedItem is null even though the
        // list holds two plans.
        assertNull(adapter.getSelectedItem());

        adapter.setSelectedPosition(1);
        // Position 1 is the second plan, which is 3 months.
        assertEquals(3, adapter.getSelectedItem().month);

        adapter.setList(Collections.singletonList(plan(1, 30)));
        // The selected position stays 1, but the new list has a single item, so the position is
        // out of range and getSelectedItem returns null rather than throwing.
        assertNull(adapter.getSelectedItem());
    }

    @Test
    public void theSelectedRowIsMarkedAndShowsThePrice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PaymentOrderAdapter adapter = new PaymentOrderAdapter();
        adapter.setList(Arrays.asList(plan(1, 30), plan(3, 78)));
        // The selection is set before the adapter is attached, so the first bind already draws it.
        adapter.setSelectedPosition(1);
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // A height of 1920 easily fits both rows, so both view holders exist for the checks below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertFalse(first.isSelected());
        // Only the row at the selected position reports isSelected.
        assertTrue(second.isSelected());
        TextView price = second.findViewById(R.id.item_recharge_vip_order_value_tv);
        // The price is the plan's money followed by 元, so 78 shows as "78元".
        assertEquals("78元", price.getText().toString());
    }

    private static OrderListBean.OrderItem plan(int months, int money) {
        OrderListBean.OrderItem item = new OrderListBean.OrderItem();
        item.month = months;
        item.money = money;
        return item;
    }
}
