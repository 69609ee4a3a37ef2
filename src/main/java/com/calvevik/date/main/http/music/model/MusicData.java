/*
 * Carries one background-music track from the music endpoints. Every field is kept as a string,
 * and the favourite flag is held as the text "true" or "false".
 */
package com.calvevik.date.main.http.music.model;

/**
 * <pre>
 *     desc   : Music Data
 * </pre>
 */
public class MusicData {

    public String id; // 音乐ID
    public String name; // 音乐名称
    public String icon; // 音乐图标
    public String author; // 作者
    public String category_id; // 分类ID
    public String duration;
    public String url;
    public String has_favor; // true or false (是否收藏 true 已收藏 false 未收藏)

    /**
     * Writes the same lowercase text that isFavor checks for, so toggling and then reading gives
     * back the same state.
     */
    public void setFavorState(boolean favor) {
        if (favor) {
            has_favor = "true";
        } else {
            has_favor = "false";
        }
    }

    /**
     * The match is case-sensitive: "true" counts as favourited, but null, "True" or "1" do not.
     */
    public boolean isFavor() {
        if (has_favor == null) {
            return false;
        }
        return "true".equals(has_favor);
    }

    @Override
    public String toString() {
        return "MusicData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", author='" + author + '\'' +
                ", category_id='" + category_id + '\'' +
                ", duration='" + duration + '\'' +
                ", url='" + url + '\'' +
                ", has_favor='" + has_favor + '\'' +
                '}';
    }
}
