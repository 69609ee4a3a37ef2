/*
 * Callbacks for picking a sticker or a sticker category.
 */
package com.calvevik.date.message.newemoji;

public interface StickerActionListener {
    void onStickerSelected(String categoryName, String stickerName);

    void onCategorySelected(String categoryName);
}
