/*
 * Checks that the coupon picker row shows a usage text chosen by the coupon's product field. Three
 * coupons are built from JSON and differ only in product. They are bound through a real
 * RecyclerView inside a Robolectric activity, and the text is read back from each row. Products 1
 * and 2 each give their own text, and product 0 leaves the text empty.
 */
package com.calvevik.date.main.me.adapter;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.DiscountCouponBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The coupon picker row says what a coupon can be used for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChooseCounponAdapterTest {

    @Test
    public void productDecidesTheUsageText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ChooseCounponAdapter adapter = new ChooseCounponAdapter();
        adapter.setList(Arrays.asList(coupon(1), coupon(2), coupon(0)));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the adapter's pending main-looper work before layout, so the rows exist when the
        // list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080x4000 size is enough to lay out all three rows. Without layout,
        // findViewHolderForAdapterPosition returns null and usage would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("指定鲜花充值可用", usage(list, 0));
        assertEquals("指定贵族开通可用", usage(list, 1));
        // Product 0 matches neither text, so the row shows an empty string.
        assertEquals("", usage(list, 2));
    }

    private static String usage(RecyclerView list, int position) {
        // Only rows that have been laid out have a view holder, so usage depends on the layout
        // done above.
        TextView text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_discount_product);
        return text.getText().toString();
    }

    private static DiscountCouponBean.ListBean coupon(int product) {
        // Gson fills the fields straight from JSON. Name, dates, condition, give, type and
        // itemType are the same for all three coupons, so only product can explain a difference
        // between rows.
        return new Gson().fromJson("{\"name\":\"新人券\",\"start\":\"2026.12.01\",\"end\":\"2026.12.31\","
                + "\"condition\":30,\"give\":10,\"type\":2,\"product\":" + product + ",\"itemType\":0}",
                DiscountCouponBean.ListBean.class);
    }
}
