/*
 * Binds one guardian, parsed from JSON with Gson, into the adapter inside a plain activity, then
 * lays out the outer list and the row's nested gift list. It checks the name, the total with its
 * unit string, and one "xN" cell per gift entry. layout forces measurement and binding so that the
 * view holders exist before they are read.
 */
package com.calvevik.date.main.adapter;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.GuardianListBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A guardian row: the supporter, the flowers given and one cell per kind of gift. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuardianListAdapterTest {

    @Test
    public void rowShowsTotalAndEveryGiftCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        GuardianListAdapter adapter = new GuardianListAdapter(activity);
        // Total 520 and two gift entries with counts 3 and 14. The icons are empty strings.
        GuardianListBean.ListBean guardian = new Gson().fromJson("{\"user_id\":\"21\",\"name\":\"守护者\",\"sex\":1,"
                + "\"total\":520,\"gift_detail\":[{\"gift_icon\":\"\",\"count\":3},{\"gift_icon\":\"\",\"count\":14}]}",
                GuardianListBean.ListBean.class);
        adapter.setNewInstance(Collections.singletonList(guardian));
        list.setAdapter(adapter);
        // Attaching the list to the activity's window lets the measure and layout calls bind its
        // rows.
        activity.setContentView(list);
        layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        RecyclerView gifts = row.findViewById(R.id.rv_guardian_list_item);
        // The nested gift list is bound only once the outer row exists, so it gets its own layout
        // pass.
        layout(gifts);

        assertEquals("守护者", text(row, R.id.tv_guardian_list_item_name));
        // The total is the number, a space, and the unit string.
        assertEquals("520 " + activity.getString(R.string.duo), text(row, R.id.tv_guardian_list_item_total));
        assertEquals(2, gifts.getAdapter().getItemCount());
        // Each gift count is shown with an "x" prefix: 3 becomes "x3" and 14 becomes "x14".
        assertEquals("x3", text(gifts.findViewHolderForAdapterPosition(0).itemView, R.id.tv_guardian_list_item_gift_total));
        assertEquals("x14", text(gifts.findViewHolderForAdapterPosition(1).itemView, R.id.tv_guardian_list_item_gift_total));
    }

    /**
     * Idles once so posted adapter updates apply, measures and lays out at exactly 1080 × 2000,
     * then idles again for work posted during layout.
     */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
