/*
 * Checks how RecentActiveUserAdapter binds RecentActiveUserBean.ListBean users, parsed from JSON
 * with Gson, into rows of a RecyclerView in a Robolectric activity. The list is filled with
 * setNewInstance and laid out 1080 by 4000 with exact specs. The main looper is idled both before
 * and after layout, so both rows have bound holders. The test compares the queue number, name,
 * height, age and invite label. For a user with isShadow 1 it also checks that the height and
 * sex-age views are hidden.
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
import com.calvevik.date.main.bean.RecentActiveUserBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Users a host can invite to the mic: rank, invite state, height and the hidden "mysterious" user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecentActiveUserAdapterTest {

    @Test
    public void inviteStateAndShadowUsersShowInTheRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecentActiveUserAdapter adapter = new RecentActiveUserAdapter(activity);
        // User 11 is an uninvited user with height 165 and age 24; user 12 has invite true,
        // isShadow 1, and zero age and height.
        adapter.setNewInstance(Arrays.asList(
                user("{\"user_id\":\"11\",\"name\":\"小鹿\",\"age\":24,\"sex\":2,\"height\":165,\"level\":3,\"invite\":false}"),
                user("{\"user_id\":\"12\",\"name\":\"阿星\",\"age\":0,\"sex\":1,\"height\":0,\"level\":8,\"invite\":true,\"isShadow\":1}")));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The queue column counts from 1, so row 0 shows 1 and row 1 shows 2.
        assertEquals("1", text(first, R.id.tv_user_info_common_queue));
        assertEquals("小鹿", text(first, R.id.tv_user_info_common_name));
        // The height of 165 is shown with a cm suffix.
        assertEquals("165cm", text(first, R.id.tv_user_info_common_height));
        assertEquals("24", text(first, R.id.tv_user_info_common_age));
        assertEquals(activity.getString(R.string.invite), text(first, R.id.tv_user_info_common_status));

        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", text(second, R.id.tv_user_info_common_queue));
        // isShadow 1 replaces the user's name with the mysterious_person string and hides the
        // height and sex-age views.
        assertEquals(activity.getString(R.string.mysterious_person), text(second, R.id.tv_user_info_common_name));
        assertEquals(View.GONE, second.findViewById(R.id.tv_user_info_common_height).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.ll_user_info_common_sex_age).getVisibility());
        // invite true switches the status label from the invite string to already_invite.
        assertEquals(activity.getString(R.string.already_invite), text(second, R.id.tv_user_info_common_status));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecentActiveUserBean.ListBean user(String json) {
        return new Gson().fromJson(json, RecentActiveUserBean.ListBean.class);
    }
}
