/*
 * Holds the current charge settings: integer flags for voice and video, and the chat, voice and
 * video prices, all kept as strings.
 */
package com.calvevik.date.main.bean;

public class ChargeSettingBean {

    /**
     * The flags are ints, not booleans, so they can carry more than two values.
     */
    private int voice_flag;
    private int video_flag;
    /**
     * Prices are kept as text, unlike the int flags above, so numeric use needs parsing first.
     */
    private String chat_money;
    private String voice_money;
    private String video_money;

    public int getVoice_flag() {
        return voice_flag;
    }

    public void setVoice_flag(int voice_flag) {
        this.voice_flag = voice_flag;
    }

    public int getVideo_flag() {
        return video_flag;
    }

    public void setVideo_flag(int video_flag) {
        this.video_flag = video_flag;
    }

    public String getChat_money() {
        return chat_money;
    }

    public void setChat_money(String chat_money) {
        this.chat_money = chat_money;
    }

    public String getVoice_money() {
        return voice_money;
    }

    public void setVoice_money(String voice_money) {
        this.voice_money = voice_money;
    }

    public String getVideo_money() {
        return video_money;
    }

    public void setVideo_money(String video_money) {
        this.video_money = video_money;
    }
}
