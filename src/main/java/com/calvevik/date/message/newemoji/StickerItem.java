/*
 * Identifies one sticker by its category and its name. Two items are equal when both strings
 * match.
 */
package com.calvevik.date.message.newemoji;

public class StickerItem {
    // 表情分类
    private String category;

    // 表情名字
    private String name;

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o instanceof StickerItem) {
            StickerItem item = (StickerItem) o;
            // Calls equals on the other item's fields, so the other item needs non-null category
            // and name.
            return item.getCategory().equals(category) && item.getName().equals(name);
        }
        return false;
    }
}
