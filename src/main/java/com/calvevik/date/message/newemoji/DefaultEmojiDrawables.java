package com.calvevik.date.message.newemoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The built-in emojis, in picker order. A message holds an emoji as its tag; the tag is shown as
 * the emoji glyph drawn at the text size.
 */
public final class DefaultEmojiDrawables {
    private static final List<DefaultEmojiBean> EMOJIS;
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

    static {
        String[][] table = {
                {"[微笑]", "😊"}, {"[大笑]", "😄"}, {"[哭]", "😢"}, {"[生气]", "😠"},
                {"[爱心]", "❤"}, {"[点赞]", "👍"}, {"[玫瑰]", "🌹"}, {"[害羞]", "😳"},
                {"[惊讶]", "😮"}, {"[亲亲]", "😘"}, {"[酷]", "😎"}, {"[睡觉]", "😴"},
                {"[疑问]", "🤔"}, {"[再见]", "👋"}, {"[鼓掌]", "👏"}, {"[礼物]", "🎁"},
        };
        List<DefaultEmojiBean> list = new ArrayList<>();
        for (String[] row : table) {
            list.add(new DefaultEmojiBean(row[0], row[1]));
        }
        EMOJIS = Collections.unmodifiableList(list);
    }

    private DefaultEmojiDrawables() {
    }

    public static List<DefaultEmojiBean> getEmojis() {
        return new ArrayList<>(EMOJIS);
    }

    /** The tag of the emoji at a picker position, or "" outside the list. */
    public static String getEmoji(int position) {
        return position >= 0 && position < EMOJIS.size() ? EMOJIS.get(position).getTag() : "";
    }

    /** Matches anything shaped like a tag; getDrawable says whether it is an emoji. */
    public static Pattern getPattern() {
        return PATTERN;
    }

    public static Drawable getDrawable(Context context, int position) {
        if (position < 0 || position >= EMOJIS.size()) return null;
        return new GlyphDrawable(EMOJIS.get(position).getGlyph(), context.getResources().getDisplayMetrics().density);
    }

    /** The drawable of a tag, or null when the tag is no emoji. */
    public static Drawable getDrawable(Context context, String tag) {
        for (int i = 0; i < EMOJIS.size(); i++) {
            if (EMOJIS.get(i).getTag().equals(tag)) return getDrawable(context, i);
        }
        return null;
    }

    /** Draws one glyph centred in its bounds (24dp square unless sized). */
    private static final class GlyphDrawable extends Drawable {
        private final String glyph;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        GlyphDrawable(String glyph, float density) {
            this.glyph = glyph;
            this.size = (int) (24 * density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect b = getBounds();
            paint.setTextSize(b.height() * 0.8f);
            float y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(glyph, b.exactCenterX(), y, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
