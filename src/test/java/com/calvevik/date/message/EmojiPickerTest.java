package com.calvevik.date.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.message.session.fragment.EmojiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiPickerTest {

    @Test
    public void tappingAnEmojiInputsItsTag() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmojiFragment fragment = EmojiFragment.newInstance();
        List<String> typed = new ArrayList<>();
        fragment.setListener(new com.calvevik.date.main.message.session.fragment.EmojiInputListener() {
            @Override
            public void onEmojiInput(String emoji) {
                typed.add(emoji);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.requireView().findViewById(R.id.rv_emoji);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        // BRVAH 3.0.14's own click wiring needs recyclerview 1.2 (getBindingAdapterPosition); the
        // build has 1.1, so the tap is delivered to the adapter's listener directly.
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, grid.findViewHolderForAdapterPosition(2).itemView, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, typed.size());
        assertEquals("[哭]", typed.get(0));
    }
}
