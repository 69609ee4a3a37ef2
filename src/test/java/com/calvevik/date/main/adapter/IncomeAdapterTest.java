/*
 * Drives IncomeAdapter inside a RecyclerView in a Robolectric activity and checks its rows through
 * the view holders it binds. Each test builds an activity, gives a 1080 by 1920 list a linear
 * layout manager, attaches the adapter and feeds it items. It then idles the main looper so posted
 * layout and click work runs before the asserts. The first test checks that the click callback
 * fires for an income row but not for a month-header row. The second checks addData while a footer
 * is shown, and clearItems.
 */
package com.calvevik.date.main.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.IncomeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Wallet income list: tapping an income row hands that record to the page (which opens its detail). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class IncomeAdapterTest {

    @Test
    public void tappingAnIncomeRowReportsItsRecordButAMonthRowDoesNot() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Applies an AppCompat light theme to the activity before any rows are inflated into its
        // context.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));

        IncomeAdapter adapter = new IncomeAdapter(activity, list, 0);
        AtomicReference<IncomeItem> clicked = new AtomicReference<>();
        // The listener stores whatever record the adapter reports, so a null left in clicked means
        // no report was made.
        adapter.setOnItemClickListener(clicked::set);
        list.setAdapter(adapter);

        // A month-header entry: isMenu is true and it carries year 2026, month 12, but no rid,
        // money or src.
        IncomeItem month = new IncomeItem();
        month.isMenu = true;
        month.year = 2026;
        month.month = 12;
        // An income record with rid r-1; added after the header, it sits at adapter position 1.
        IncomeItem gift = new IncomeItem();
        gift.money = "30";
        gift.setRid("r-1");
        gift.setSrc("1");
        gift.setCtime(1765800000000L);
        List<IncomeItem> items = new ArrayList<>();
        items.add(month);
        items.add(gift);
        adapter.setData(items);
        // Measuring and laying out by hand makes the RecyclerView create holders, which
        // findViewHolderForAdapterPosition needs; without a layout it returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        // Position 1 is the gift row, so its click should hand the r-1 record to the listener.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("r-1", clicked.get().getRid());

        // Clears the last report so the next assert only sees what the header click causes.
        clicked.set(null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(clicked.get());
    }
    /** Two pages of income (the second loaded under the load-more footer), then a refresh that finds none. */
    @Test
    public void aNextPageJoinsTheRowsAndAnEmptyRefreshClearsThem() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        IncomeAdapter adapter = new IncomeAdapter(activity, list, 0);
        list.setAdapter(adapter);
        adapter.setData(incomes("r-1", "r-2"));
        shadowOf(Looper.getMainLooper()).idle();
        // Shows the load-more footer before the second page is appended.
        adapter.setFooterShown(true);
        shadowOf(Looper.getMainLooper()).idle();

        // Appending r-3 and r-4 puts four income rows at positions 0 to 3, with the footer after
        // them.
        adapter.addData(incomes("r-3", "r-4"));
        shadowOf(Looper.getMainLooper()).idle();
        // incomes() sets money to the rid minus its first two characters, so r-4 gives money 4,
        // and the value column is expected to show it as +4.
        TextView last = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_account_detail_val_tv);
        assertEquals("+4", String.valueOf(last.getText()));

        adapter.clearItems();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());   // the footer alone
    }

    /**
     * Builds one income record per rid: money is the text after the first two characters (r-1
     * gives 1), src is 1 and every record shares one ctime.
     */
    private static List<IncomeItem> incomes(String... rids) {
        List<IncomeItem> items = new ArrayList<>();
        for (String rid : rids) {
            IncomeItem item = new IncomeItem();
            item.money = rid.substring(2);
            item.setRid(rid);
            item.setSrc("1");
            item.setCtime(1765800000000L);
            items.add(item);
        }
        return items;
    }
}
