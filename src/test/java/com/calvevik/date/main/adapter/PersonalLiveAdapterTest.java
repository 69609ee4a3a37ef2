/*
 * Binds LiveRoomListBean.ListBean rooms, parsed from JSON with Gson, into PersonalLiveAdapter and
 * PersonalLiveTopAdapter rows, then checks the text and visibility of views in each row. Each test
 * fills its adapter with setNewInstance and attaches it to a RecyclerView in a Robolectric
 * activity. It lays the list out 1080 wide and 8000 tall with exact specs and idles the main
 * looper, so every row has a bound holder. The first test covers a live ranked room, a resting
 * room with a PK id and a type-4 private room. The second checks that list type 1 of the top
 * adapter uses the first-rank drawable for top_num 1.
 */
package com.calvevik.date.main.adapter;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Rows of the classified and top personal-live lists: live, resting and private rooms, rank and PK badges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersonalLiveAdapterTest {

    @Test
    public void roomStateAndBadgesDecideWhatARowShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PersonalLiveAdapter adapter = new PersonalLiveAdapter(activity, 1);
        // Three rooms: id 1 is live (status_room 1) with 12 viewers and top_num 1; id 2 is resting
        // (status_room 0) with pk_id 7 and no top_num; id 3 has type 4 and status_room 1.
        adapter.setNewInstance(Arrays.asList(
                room("{\"id\":1,\"user_name\":\"小鹿\",\"user_num\":12,\"type\":3,\"status_room\":1,\"top_num\":\"1\"}"),
                room("{\"id\":2,\"user_name\":\"阿星\",\"user_num\":0,\"type\":3,\"status_room\":0,\"pk_id\":7}"),
                room("{\"id\":3,\"user_name\":\"月半\",\"user_num\":3,\"type\":4,\"status_room\":1}")));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Exact specs of 1080 by 8000 leave room to lay out all three rows, so each position gets
        // a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        shadowOf(Looper.getMainLooper()).idle();

        // The live room shows its name and its user_num of 12, hides the resting label and shows
        // the badge for its rank of 1.
        View live = row(list, 0);
        assertEquals("小鹿", text(live, R.id.tv_item_personal_live_name));
        assertEquals("12", text(live, R.id.tv_item_personal_live_num));
        assertEquals(View.VISIBLE, visibility(live, R.id.ll_living_people_num));
        assertEquals(View.GONE, visibility(live, R.id.tv_anchor_resting));
        assertEquals(View.VISIBLE, visibility(live, R.id.iv_item_personal_live_hour_list));

        // status_room 0 swaps the viewer-count group for the resting label.
        View resting = row(list, 1);
        assertEquals(View.GONE, visibility(resting, R.id.ll_living_people_num));
        assertEquals(View.VISIBLE, visibility(resting, R.id.tv_anchor_resting));
        // No rank, but a PK under way: the badge shows the PK mark.
        assertEquals(View.VISIBLE, visibility(resting, R.id.iv_item_personal_live_hour_list));

        // Type 4 shows the private mark and hides the viewer count, the same-city label and the
        // badge, even though status_room is 1.
        View privateRoom = row(list, 2);
        assertEquals(View.VISIBLE, visibility(privateRoom, R.id.iv_item_personal_live_private));
        assertEquals(View.GONE, visibility(privateRoom, R.id.ll_living_people_num));
        assertEquals(View.GONE, visibility(privateRoom, R.id.tv_item_personal_live_same_city));
        assertEquals(View.GONE, visibility(privateRoom, R.id.iv_item_personal_live_hour_list));
    }

    @Test
    public void theTopListShowsRankBadgesInListTypeOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PersonalLiveTopAdapter adapter = new PersonalLiveTopAdapter(1);
        // Room 1 has top_num 1 and room 2 has neither top_num nor pk_id, so only the first row
        // should carry a badge.
        adapter.setNewInstance(Arrays.asList(
                room("{\"id\":1,\"user_name\":\"小鹿\",\"type\":3,\"status_room\":1,\"top_num\":\"1\"}"),
                room("{\"id\":2,\"user_name\":\"阿星\",\"type\":3,\"status_room\":1}")));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        shadowOf(Looper.getMainLooper()).idle();

        ImageView rank = row(list, 0).findViewById(R.id.iv_item_personal_live_hour_list);
        // The drawable's shadow reports the resource id it was created from, which must be
        // img_live_top_one for top_num 1.
        assertEquals(R.drawable.img_live_top_one, shadowOf(rank.getDrawable()).getCreatedFromResId());
        // Neither rank nor PK: no badge.
        assertEquals(View.GONE, visibility(row(list, 1), R.id.iv_item_personal_live_hour_list));
    }

    /**
     * Returns the bound row view; it throws NullPointerException if the position has no holder, so
     * callers lay the list out first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static LiveRoomListBean.ListBean room(String json) {
        return new Gson().fromJson(json, LiveRoomListBean.ListBean.class);
    }
}
