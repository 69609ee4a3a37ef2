/*
 * Fills an 8-column grid with square image cells, one for each emoji in DefaultEmojiDrawables. A
 * tap is passed to the current listener as category "emoji" with the emoji's tag, which is also
 * the cell's content description.
 */
package com.calvevik.date.message.newemoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.ImageView;

/**
 * Grid of the built-in emojis; a tap reports the emoji's tag to the listener as a sticker of the
 * "emoji" category.
 */
public class EmoticonPickerView extends GridLayout {
    public static final String CATEGORY_EMOJI = "emoji";
    private StickerActionListener listener;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(8);
    }

    /** Fills the grid (once) and sends taps to the listener. */
    public void show(StickerActionListener listener) {
        this.listener = listener;
        // The grid is filled only on the first call; later calls only replace the listener.
        if (getChildCount() > 0) return;
        // 36 dp in pixels: at density 2.0 each cell is 72 px square.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < DefaultEmojiDrawables.getEmojis().size(); i++) {
            final String tag = DefaultEmojiDrawables.getEmoji(i);
            ImageView item = new ImageView(getContext());
            item.setImageDrawable(DefaultEmojiDrawables.getDrawable(getContext(), i));
            item.setContentDescription(tag);
            LayoutParams lp = new LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setGravity(Gravity.CENTER);
            // The handler reads the field at tap time, so a listener given in a later show call
            // also gets taps from cells that already exist.
            item.setOnClickListener(v -> {
                if (EmoticonPickerView.this.listener != null) {
                    EmoticonPickerView.this.listener.onStickerSelected(CATEGORY_EMOJI, tag);
                }
            });
            addView(item, lp);
        }
    }
}
