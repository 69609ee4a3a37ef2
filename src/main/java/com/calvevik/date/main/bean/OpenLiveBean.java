/*
 * Holds live-room data: numeric ids, pull URLs for HLS, HTTP and RTMP, a push URL, a token and
 * channel name, int fees and display fields. The accessors store and return values with no checks
 * or conversions. chat_room_id has two setters, one taking long and one taking int. toString joins
 * every field into one string.
 */
package com.calvevik.date.main.bean;

public class OpenLiveBean {
    /**
     * aid and id are separate ints. Both read 0 when unset, which cannot be told apart from a real
     * 0.
     */
    private int aid;
    /**
     * audio_cid and chat_room_id are longs, so ids beyond the int range fit; unset values read 0.
     */
    private long audio_cid;
    private long chat_room_id;
    /**
     * The pull and push URLs are plain Strings. None is parsed or validated, and null means the
     * value was never set.
     */
    private String hls_pull_url;
    private String http_pull_url;
    private int id;

    private String name;
    private String push_url;
    private String room_cid;
    private String room_name;
    private String rtmp_pull_url;
    private String team_id;
    /**
     * Passed through unchanged; getRtc_token returns the stored string.
     */
    private String rtc_token;
    private String unique_id;
    private String channel_name;
    /**
     * The fees are ints, so they cannot hold fractional amounts, and an unset fee reads 0.
     */
    private int live_call_fee;
    private int live_private_fee;

    /**
     * first_person_live and is_super are held as Strings rather than booleans or ints, so callers
     * must compare their text, e.g. with equals.
     */
    private String first_person_live;
    private String avatar;

    private String is_super;
    /**
     * level and noble_id are ints that default to 0.
     */
    private int level;
    private int noble_id;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNoble_id() {
        return noble_id;
    }

    public void setNoble_id(int noble_id) {
        this.noble_id = noble_id;
    }

    public String getIs_super() {
        return is_super;
    }

    public void setIs_super(String is_super) {
        this.is_super = is_super;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFirst_person_live() {
        return first_person_live;
    }

    public void setFirst_person_live(String first_person_live) {
        this.first_person_live = first_person_live;
    }

    public int getLive_call_fee() {
        return live_call_fee;
    }

    public void setLive_call_fee(int live_call_fee) {
        this.live_call_fee = live_call_fee;
    }

    public int getLive_private_fee() {
        return live_private_fee;
    }

    public void setLive_private_fee(int live_private_fee) {
        this.live_private_fee = live_private_fee;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    /**
     * Long overload of setChat_room_id. A call with an int argument such as setChat_room_id(5)
     * picks the int overload instead, because that is an exact match.
     */
    public void setChat_room_id(long chat_room_id) {
        this.chat_room_id = chat_room_id;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getRtc_token() {
        return rtc_token;
    }

    public void setRtc_token(String rtc_token) {
        this.rtc_token = rtc_token;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public long getAudio_cid() {
        return audio_cid;
    }

    public void setAudio_cid(long audio_cid) {
        this.audio_cid = audio_cid;
    }

    public long getChat_room_id() {
        return chat_room_id;
    }

    /**
     * Int overload. The value widens to long without loss and keeps its sign, e.g. 2147483647 is
     * stored as 2147483647L.
     */
    public void setChat_room_id(int chat_room_id) {
        this.chat_room_id = chat_room_id;
    }

    public String getHls_pull_url() {
        return hls_pull_url;
    }

    public void setHls_pull_url(String hls_pull_url) {
        this.hls_pull_url = hls_pull_url;
    }

    public String getHttp_pull_url() {
        return http_pull_url;
    }

    public void setHttp_pull_url(String http_pull_url) {
        this.http_pull_url = http_pull_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPush_url() {
        return push_url;
    }

    public void setPush_url(String push_url) {
        this.push_url = push_url;
    }

    public String getRoom_cid() {
        return room_cid;
    }

    public void setRoom_cid(String room_cid) {
        this.room_cid = room_cid;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getRtmp_pull_url() {
        return rtmp_pull_url;
    }

    public void setRtmp_pull_url(String rtmp_pull_url) {
        this.rtmp_pull_url = rtmp_pull_url;
    }

    @Override
    public String toString() {
        // Builds the text in declaration order. String fields are wrapped in single quotes, so a
        // null prints as 'null' and looks the same as the literal text null.
        return "OpenLiveBean{" +
                "aid=" + aid +
                ", audio_cid=" + audio_cid +
                ", chat_room_id=" + chat_room_id +
                ", hls_pull_url='" + hls_pull_url + '\'' +
                ", http_pull_url='" + http_pull_url + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", push_url='" + push_url + '\'' +
                ", room_cid='" + room_cid + '\'' +
                ", room_name='" + room_name + '\'' +
                ", rtmp_pull_url='" + rtmp_pull_url + '\'' +
                ", team_id='" + team_id + '\'' +
                ", rtc_token='" + rtc_token + '\'' +
                ", unique_id='" + unique_id + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", live_call_fee=" + live_call_fee +
                ", live_private_fee=" + live_private_fee +
                ", first_person_live='" + first_person_live + '\'' +
                ", avatar='" + avatar + '\'' +
                ", is_super='" + is_super + '\'' +
                ", level=" + level +
                ", noble_id=" + noble_id +
                '}';
    }
}
