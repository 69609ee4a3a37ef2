/*
 * Holds a category name with its sticker list; a null list becomes an empty one, so getStickers
 * never returns null.
 */
package com.calvevik.date.message.newemoji;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of stickers (a folder under assets/sticker).
 */
public class StickerCategory {
    private final String name;
    private final List<StickerItem> stickers;

    public StickerCategory(String name, List<StickerItem> stickers) {
        this.name = name;
        // A non-null list is stored itself, so later changes by the caller show through.
        this.stickers = stickers == null ? new ArrayList<StickerItem>() : stickers;
    }

    public String getName() {
        return name;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }
}
