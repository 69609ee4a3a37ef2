package com.calvevik.date.main.dynamic.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.model.PostDetailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The post detail list's rows: the post, the comment total and the comments or their placeholder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostDetailAdapterTest {

    private static PostDetailItem item(int type) {
        PostDetailItem item = new PostDetailItem();
        item.type = type;
        return item;
    }

    private static List<PostDetailItem> rows(Post post, int comments) {
        List<PostDetailItem> rows = new ArrayList<>();
        rows.add(item(PostDetailItem.POST_TYPE));
        rows.get(0).mPost = post;
        rows.add(item(PostDetailItem.COMMENT_NUM_TYPE));
        rows.get(1).commentNum = comments;
        for (int i = 0; i < comments; i++) {
            rows.add(item(PostDetailItem.COMMENT_TYPE));
        }
        return rows;
    }

    @Test
    public void aGreetReachesAPostWithoutAuthorData() {
        Post post = new Post();
        post.setUser_id("7");
        PostDetailAdapter adapter = new PostDetailAdapter(null, RuntimeEnvironment.getApplication());
        adapter.setItems(rows(post, 0));
        adapter.updateGreetState("7", 1);
        assertEquals(1, post.getIs_love());
    }

    @Test
    public void deletingTheLastCommentReportsThePlaceholderAsInserted() {
        PostDetailAdapter adapter = new PostDetailAdapter(null, RuntimeEnvironment.getApplication());
        adapter.setItems(rows(new Post(), 1));
        int[] shown = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                shown[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                shown[0] -= itemCount;
            }
        });
        assertEquals(0, adapter.removeItem(2));
        assertEquals(3, adapter.getItemCount());
        assertEquals(adapter.getItemCount(), shown[0]);
    }
}
