package com.calvevik.date.main.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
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
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));

        IncomeAdapter adapter = new IncomeAdapter(activity, list, 0);
        AtomicReference<IncomeItem> clicked = new AtomicReference<>();
        adapter.setOnItemClickListener(clicked::set);
        list.setAdapter(adapter);

        IncomeItem month = new IncomeItem();
        month.isMenu = true;
        month.year = 2026;
        month.month = 12;
        IncomeItem gift = new IncomeItem();
        gift.money = "30";
        gift.setRid("r-1");
        gift.setSrc("1");
        gift.setCtime(1765800000000L);
        List<IncomeItem> items = new ArrayList<>();
        items.add(month);
        items.add(gift);
        adapter.setData(items);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("r-1", clicked.get().getRid());

        clicked.set(null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(clicked.get());
    }
}
