/*
 * Feeds keyboard heights to KeyboardLinearLayout and checks that it treats a keyboard taller than
 * a quarter of the screen as shown, reporting each change of state once to its listener.
 */
package com.calvevik.date.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLinearLayoutTest {
    @Test
    public void keyboardCoveringMoreThanAQuarterCountsAsShownAndEachChangeIsReportedOnce() {
        KeyboardLinearLayout layout = new KeyboardLinearLayout(RuntimeEnvironment.getApplication());
        final List<Integer> states = new ArrayList<>();
        layout.setKeyboardStateListener(states::add);

        // 400 of 2000 is 20 percent, under the quarter mark of 500, so the keyboard stays hidden
        // and nothing is reported.
        layout.onKeyboardHeight(400, 2000);   // a fifth: still hidden
        assertFalse(layout.isKeyboardShowing());
        // 800 is past 500 and reports shown; 820 is still shown, so it adds no second report.
        layout.onKeyboardHeight(800, 2000);
        layout.onKeyboardHeight(820, 2000);
        assertTrue(layout.isKeyboardShowing());
        layout.setKeyboardState(KeyboardLinearLayout.KEYBOARD_HIDE);
        // Exactly two reports, 1 for shown and 0 after the explicit hide, so a repeated state is
        // not reported again.
        assertEquals("[1, 0]", states.toString());
    }
}
