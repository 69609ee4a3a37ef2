/*
 * Keeps sticker categories in a list and in a lookup map keyed by name, and builds asset URIs for
 * sticker images. getInstance creates the single instance the first time it is called. Only
 * categories found in the map and accepted by isSupportedCategory get a URI.
 */
package com.calvevik.date.message.newemoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerManager {
    private static StickerManager instance;

    private List<StickerCategory> categories = new ArrayList<StickerCategory>();

    private Map<String, StickerCategory> categoryMap = new HashMap<String, StickerCategory>();

    private Map<String, Integer> categoryCounts = new HashMap<String, Integer>(3);

    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }

        return instance;
    }

    // sticker 目录下支持的分类：xxy、ajmd、lt
    private boolean isSupportedCategory(String category) {
        if ("xxy".equals(category)) {
            return true;
        }
        if ("ajmd".equals(category)) {
            return true;
        }
        if ("lt".equals(category)) {
            return true;
        }
        return false;
    }

    public synchronized List<StickerCategory> getCategories() {
        return categories;
    }

    public synchronized StickerCategory getCategory(String category) {
        return categoryMap.get(category);
    }

    public String getStickerUri(String category, String name) {
        StickerCategory sticker = getInstance().getCategory(category);
        if (sticker == null) {
            return null;
        }
        if (isSupportedCategory(category)) {
            if (!name.contains(".png")) {
                name += ".png";
            }
            String path = "sticker/" + sticker.getName() + "/" + name;
            return "file:///android_asset/" + path;
        }
        return null;
    }
}
