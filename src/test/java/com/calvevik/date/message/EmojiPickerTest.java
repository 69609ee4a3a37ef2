/*
 * Hosts the emoji fragment in a bare FragmentActivity, records what its input listener receives,
 * and taps one grid cell to check that exactly one emoji tag is delivered. The listener is set
 * before the fragment is attached, and the main looper is drained before view holders are read, so
 * the grid has bound its cells.
 */
package com.calvevik.date.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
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
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.requireView().findViewById(R.id.rv_emoji);
        shadowOf(Looper.getMainLooper()).idle();
        // An image shown at position 3 confirms that the grid has bound cells beyond the one
        // tapped.
        OnScreen.shown(grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_item_default_emoji));

        OnScreen.tap(grid.findViewHolderForAdapterPosition(2).itemView);

        // The tap on position 2 is delivered exactly once, as the bracketed tag text.
        assertEquals(1, typed.size());
        assertEquals("[哭]", typed.get(0));
    }
}
