/*
 * Holds one user's profile, wallet, social-relation, live-room and moderation data as a plain
 * object whose field names mostly match the JSON keys, with @SerializedName mapping the few that
 * differ, so Gson can fill it by reflection. Most members are plain getters and setters that read
 * or replace a field with no checks. A few helpers turn integer or string flags into booleans by
 * comparing them exactly with 1, 2, 0 or "1", and isCompleteInfo combines several profile fields
 * into one readiness test. Nested static classes model the sub-objects for user level, maker
 * level, statistics, voice signature and audio details. A key missing from the JSON leaves the
 * Java default (0, null or false), except is_pup_personal_data, which keeps its -1 initializer.
 */
package com.calvevik.date.main.http.user.model;

import android.text.TextUtils;

import com.calvevik.date.main.bean.OpenLiveBean;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.comm.model.SalaryScope;
import com.calvevik.date.main.http.user.Tags;
import com.calvevik.date.main.me.bean.UserDetailPostData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Instances are mutable and have no equals or hashCode, so two objects with the same data compare
 * unequal and each setter changes the object shared by every holder of the reference.
 */
public class UserInfo {

    /**
     * The id is kept as a String, unlike most other numeric-looking attributes here, so
     * comparisons against it must use equals rather than ==.
     */
    private String id;
    /**
     * isFemale treats only 2 as female, and isCompleteInfo needs a value above 0, so the default 0
     * counts as not filled in.
     */
    private int sex;
    private String name;
    private String avatar;
    /**
     * A missing birth_year stays 0, which alone makes isCompleteInfo return false.
     */
    private int birth_year;
    private int education;
    private int area_code;
    private String phone;
    private int coin;
    /**
     * All cash amounts in this class are Strings, so nothing here parses, sums or checks them;
     * null and non-numeric text pass through unchanged.
     */
    private String money;
    private String real_money;//实际提现的现金
    private String lock_money;//需要流水才能提现的现金
    private String freeze_money;//提现中冻结的现金
    /**
     * Must be above 0 for isCompleteInfo to pass.
     */
    private int height;

    /**
     * Must be above 0 for isCompleteInfo to pass, so 0 reads as not yet chosen.
     */
    private int marriage;
    /**
     * Null or the empty string fails isCompleteInfo through TextUtils.isEmpty.
     */
    private String slogan;
    /**
     * Only the exact value 1 makes isIdentified return true; 0, 2 or any other number reads as not
     * identified.
     */
    private int is_identified;
    /**
     * Age is a separate field from birth_year and is never derived from it in this class.
     */
    private int age;
    /**
     * isCompleteInfo only checks that place is non-null and does not look inside the PlaceBean.
     */
    private PlaceBean place;
    private String day_reward;
    private String wx_openid;
    private String wx_unionid;
    private int is_maker;
    /**
     * Null when the JSON has no statistic object, so callers reading counts through getStatistic
     * need a null check first.
     */
    private StatisticBean statistic;
    /**
     * The list getters return the stored reference, so changes made through a returned list show
     * up in this object, and a missing key leaves the list null rather than empty.
     */
    private List<Photo> photos;
    private List<Gift> gifts;
    private List<Tags> tags;
    private Hometown hometown;
    /**
     * Public and without accessors, so code reads and replaces it directly; it is also left out of
     * toString.
     */
    public List<UserDetailPostData> post;
    private MakingFriends need;
    /**
     * Both levels are declared on one line and both default to 0 when absent; only level_name has
     * a matching text field.
     */
    private int level, live_level;//用户等级，直播等级
    private String level_name;//用户等级名称

    /**
     * This nested bean keeps its level as a String, unlike the int level field above.
     */
    private MakerInfoBean maker_info;//开发者等级信息
    private Job job;
    private SalaryScope.SalaryRange salary;
    /**
     * The relation flags are kept as Strings; of these only in_blacklist has a boolean helper, so
     * the others must be compared by callers.
     */
    private String is_follow;//是否关注
    private String is_friend;//是否是好友
    /**
     * isBlacklist compares with "1".equals, so null or any other text reads as false without
     * throwing.
     */
    private String in_blacklist;//是否拉黑了好友
    private String on_live;//正在直播
    private RoomSettings direct_room;
    private String activity_money;//头条可提现的金额
    private String activity_freeze_money;//头条提现中冻结的金额
    private String share_code;//可以此share_code进行文章分享
    private String has_withdraw;//是否提现过
    private String activity_has_withdraw;//头条是否提现过 1 -是 0 - 不是
    private OpenLiveBean live_room;//是否有房间
    private String is_first; //新手礼物
    /**
     * Public with no getter or setter and not printed by toString.
     */
    public String alias;//用户的别名
    private String is_online;//判断是否在线，0代表不在线，1代表在线
    private String sup_is_ban;//封禁房间 封禁暂无 0 未封禁 1 封禁
    private String release_time;//解封时间
    private String reason;//原因

    /**
     * Public, yet also exposed through isCacheData and setCacheData; both routes reach the same
     * field.
     */
    public boolean cacheData;//客户端标记是否为缓存的数据

    /**
     * Printed in toString between quote marks even though it is an int.
     */
    private int status;
    private String share_url;
    private String is_forever;//是否永久封禁
    private int  link_level;//开发者等级
    /**
     * Reachable through its accessors but left out of toString.
     */
    private int hide_screen;
    private String is_super;//超级管理员//运营管理0没有1有
    private int secret_chat;//是否显示文字聊天
    //贵族等级
    private int noble_id;
    /**
     * Null when the key is absent; nothing here falls back to the int level field.
     */
    private UserLevelBean user_level;//用户的user_level级别
    /**
     * isFirstRecharge returns true for 0, which is also the default when the key is missing, so an
     * absent value reads as a first recharge.
     */
    private int has_recharge;//是不是首冲用户
    private int link_count;//链接次数
    private int buy_noble_giving_flower_status;//是否送礼物1-允许送0-不允许送
    /**
     * The -1 initializer survives Gson parsing when the key is absent, because the class has a
     * no-argument constructor that Gson uses, so -1 can be told apart from a parsed 0.
     */
    private int is_pup_personal_data = -1;//客户端自己定义的字段 默认 -1 未上传过 0未上传 1 上传成功
    private int is_band_wx;//是否绑定微信 0未绑定 1绑定

    @Expose
    public int isShadow; // 是否是影子用户 0 不是  1是

    /**
     * The JSON key is_real_auth fills this field; isRealPersonCer reads it as true only for
     * exactly 1.
     */
    @SerializedName(value = "is_real_auth")
    public int realPersonCer;//是否实人认证 0-未认证 1-认证
    /**
     * Read by isGreet, which returns true only for 1.
     */
    public int is_chat;//主播是否在聊天 0-未开启 1-开启
    /**
     * Read by isAgent; any value other than 1, including the default 0, reads as false.
     */
    public int is_agent;//是否是代理 0 不是  1是
    private int chat_card_number;//聊天卡数量
    /**
     * The JSON key member_info fills this field; it stays null when the key is missing, so calling
     * isVIP on it needs a null check.
     */
    @SerializedName("member_info")
    public VIPInfo mVIPInfo;
    public int is_anchor;//是否是主播 1是0否
    /**
     * Read by isLike, true only for 1.
     */
    public int is_love;//是否是超级喜欢 1是0否
    /**
     * Read by isSubscribe, true only for 1.
     */
    public int subscribe; //是否关注此公众号 0-未关注 1-已关注
    public String unique_id;
    /**
     * Null when the JSON has no user_video object; not printed by toString.
     */
    public UserVideoInfo user_video;
    /**
     * Printed by toString through VoiceSign.toString, or as "null" when absent.
     */
    public VoiceSign recording;//用户录音

    /**
     * Exact comparison, so a value such as 2 also reads as false.
     */
    public boolean isLike(){ //超级喜欢
        return is_love == 1;
    }
    /**
     * Exact comparison with 1; the default 0 reads as not subscribed.
     */
    public boolean isSubscribe(){ //是否关注公众号
        return subscribe == 1;
    }
    /**
     * Flag, level and value are all Strings and are only stored; nothing here converts or checks
     * them.
     */
    public static class UserLevelBean {

        private String flag;
        private String level;
        private String value;

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The status initializer of -1 means a VoiceSign without a status answers false to isPass,
     * isReject and isReview alike.
     */
    public static final class VoiceSign {


        public int id;//    record_id   int声音签名id
        public String user_id;//    user_id string    用户id
        public String content;//预留字段
        public AudioExt ext;
        /**
         * Each of the three checks compares with a single value, so at most one of them is true at
         * a time.
         */
        public int status= -1; //    1：通过，2：拒绝，0：审核中
        public long ctime;
        public int dtime;
        /**
         * Not set anywhere in this class and not printed by toString.
         */
        public boolean isChange; //是否变化了

        /**
         * Returns the stored AudioExt reference itself, so changes made through it show in this
         * VoiceSign; null when ext was never set.
         */
        public AudioExt getAudioInfo() {
            return ext;
        }

        /**
         * An explicit no-argument constructor, which Gson can call, so the status = -1 initializer
         * runs before parsing.
         */
        public VoiceSign() {
        }

        /**
         * True only for 1; for example a status of 0 returns false here and true in isReview.
         */
        public boolean isPass() {
            return status == 1;
        }

        public boolean isReject() {
            return status == 2;
        }

        /**
         * The -1 default is not 0, so an unset status does not count as in review.
         */
        public boolean isReview() {
            return status == 0;
        }



        /**
         * Prints ext through AudioExt.toString wrapped in quote marks, and leaves out isChange.
         */
        @Override
        public String toString() {
            return "VoiceSign{" +
                    "id=" + id +
                    ", user_id='" + user_id + '\'' +
                    ", content='" + content + '\'' +
                    ", ext='" + ext + '\'' +
                    ", status=" + status +
                    ", ctime=" + ctime +
                    ", dtime=" + dtime +
                    '}';
        }


    }
    /**
     * Holds duration, size and an extension string for one audio item; the class states no units
     * for dur or size.
     */
    public static final class AudioExt {
        public long dur;
        public long size;
        public String ext;

        /**
         * An explicit no-argument constructor that Gson can call when it builds the ext object.
         */
        public AudioExt() {
        }

        /**
         * Prints all three fields, with ext in quote marks.
         */
        @Override
        public String toString() {
            return "AudioExt{" +
                    "dur=" + dur +
                    ", size=" + size +
                    ", ext='" + ext + '\'' +
                    '}';
        }

    }

    /**
     * hide_screen has only these accessors and no boolean helper, so callers compare the raw int
     * themselves.
     */
    public int getHide_screen() {
        return hide_screen;
    }

    public void setHide_screen(int hide_screen) {
        this.hide_screen = hide_screen;
    }

    public UserLevelBean getUser_level() {
        return user_level;
    }

    public void setUser_level(UserLevelBean user_level) {
        this.user_level = user_level;
    }

    /**
     * is_band_wx is reachable only through these accessors and is left out of toString.
     */
    public int getIs_band_wx() {
        return is_band_wx;
    }

    public void setIs_band_wx(int is_band_wx) {
        this.is_band_wx = is_band_wx;
    }

    /**
     * The field is also public, so it can be read directly as well as through this getter.
     */
    public int getIs_anchor() {
        return is_anchor;
    }

    public void setIs_anchor(int is_anchor) {
        this.is_anchor = is_anchor;
    }

    /**
     * Exact comparison with 1.
     */
    public boolean isAgent() {
        return is_agent == 1;
    }

    /**
     * Safe against null because the constant is the receiver of equals.
     */
    public boolean isBlacklist() {
        return "1".equals(in_blacklist);
    }

    /**
     * Requires a non-empty slogan and name, positive sex, birth_year, height and marriage, and a
     * non-null place; for example "Hi", "Ann", 2, 1990, 165, 1 and a place give true, while the
     * same data with height 0 gives false. Evaluation stops at the first failing check, and
     * avatar, education and age are not considered.
     */
    public boolean isCompleteInfo() {
        return !TextUtils.isEmpty(slogan) &&
                !TextUtils.isEmpty(name) &&
                sex  > 0 &&
                birth_year > 0 &&
                height > 0 &&
                marriage > 0 &&
                place != null;
    }

    public int getChat_card_number() {
        return chat_card_number;
    }

    public void setChat_card_number(int chat_card_number) {
        this.chat_card_number = chat_card_number;
    }

    /**
     * Returns true only when is_chat is exactly 1.
     */
    public boolean isGreet() {
        return is_chat == 1;
    }

    /**
     * Returns true only for 1; getRealPersonCer below gives the raw value for other cases.
     */
    public boolean isRealPersonCer(){

        return realPersonCer == 1;
    }

    public int getRealPersonCer() {
        return realPersonCer;
    }

    public void setRealPersonCer(int realPersonCer) {
        this.realPersonCer = realPersonCer;
    }

    /**
     * Returns -1 until a JSON value or setter replaces it, so callers can tell "never set" apart
     * from 0.
     */
    public int getIs_pup_personal_data() {
        return is_pup_personal_data;
    }

    public void setIs_pup_personal_data(int is_pup_personal_data) {
        this.is_pup_personal_data = is_pup_personal_data;
    }

    public int getLink_count() {
        return link_count;
    }

    public void setLink_count(int link_count) {
        this.link_count = link_count;
    }

    public int getBuy_noble_giving_flower_status() {
        return buy_noble_giving_flower_status;
    }

    public void setBuy_noble_giving_flower_status(int buy_noble_giving_flower_status) {
        this.buy_noble_giving_flower_status = buy_noble_giving_flower_status;
    }

    public int getHas_recharge() {
        return has_recharge;
    }

    /**
     * Inverts the usual flag reading: 0 means true here, and any nonzero value, including a
     * negative one, means false.
     */
    public boolean isFirstRecharge() {
        return has_recharge == 0;
    }

    public void setHas_recharge(int has_recharge) {
        this.has_recharge = has_recharge;
    }

    /**
     * Returned as the raw String, with no default applied when the key is absent.
     */
    public String getReal_money() {
        return real_money;
    }

    public void setReal_money(String real_money) {
        this.real_money = real_money;
    }

    public String getLock_money() {
        return lock_money;
    }

    public void setLock_money(String lock_money) {
        this.lock_money = lock_money;
    }

    public String getIs_forever() {
        return is_forever;
    }

    public void setIs_forever(String is_forever) {
        this.is_forever = is_forever;
    }

    /**
     * This int is separate from VoiceSign.status and UserVideoInfo.status; each object keeps its
     * own.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNoble_id() {
        return noble_id;
    }

    public void setNoble_id(int noble_id) {
        this.noble_id = noble_id;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getSecret_chat() {
        return secret_chat;
    }

    public void setSecret_chat(int secret_chat) {
        this.secret_chat = secret_chat;
    }

    public String getIs_super() {
        return is_super;
    }

    public void setIs_super(String is_super) {
        this.is_super = is_super;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
    /**
     * Reads the same public cacheData field that code can also change directly.
     */
    public boolean isCacheData() {
        return cacheData;
    }

    public void setCacheData(boolean cacheData) {
        this.cacheData = cacheData;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getLink_level() {
        return link_level;
    }

    public void setLink_level(int link_level) {
        this.link_level = link_level;
    }

    public MakerInfoBean getMaker_info() {
        return maker_info;
    }

    public void setMaker_info(MakerInfoBean maker_info) {
        this.maker_info = maker_info;
    }

    /**
     * Returns the int user level; the text level in UserLevelBean and MakerInfoBean is separate.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getSup_is_ban() {
        return sup_is_ban;
    }

    public void setSup_is_ban(String sup_is_ban) {
        this.sup_is_ban = sup_is_ban;
    }

    public String getIs_first() {
        return is_first;
    }

    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }

    /**
     * Null when the JSON has no live_room object.
     */
    public OpenLiveBean getLive_room() {
        return live_room;
    }

    public void setLive_room(OpenLiveBean live_room) {
        this.live_room = live_room;
    }

    public String getActivity_has_withdraw() {
        return activity_has_withdraw;
    }

    public void setActivity_has_withdraw(String activity_has_withdraw) {
        this.activity_has_withdraw = activity_has_withdraw;
    }

    public String getHas_withdraw() {
        return has_withdraw;
    }

    public void setHas_withdraw(String has_withdraw) {
        this.has_withdraw = has_withdraw;
    }

    public String getActivity_money() {
        return activity_money;
    }

    public void setActivity_money(String activity_money) {
        this.activity_money = activity_money;
    }

    public String getActivity_freeze_money() {
        return activity_freeze_money;
    }

    public void setActivity_freeze_money(String activity_freeze_money) {
        this.activity_freeze_money = activity_freeze_money;
    }

    public String getShare_code() {
        return share_code;
    }

    public void setShare_code(String share_code) {
        this.share_code = share_code;
    }

    public String getIn_blacklist() {
        return in_blacklist;
    }

    public void setIn_blacklist(String in_blacklist) {
        this.in_blacklist = in_blacklist;
    }

    public String getOn_live() {
        return on_live;
    }

    public void setOn_live(String on_live) {
        this.on_live = on_live;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(String is_friend) {
        this.is_friend = is_friend;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public SalaryScope.SalaryRange getSalary() {
        return salary;
    }

    public void setSalary(SalaryScope.SalaryRange salary) {
        this.salary = salary;
    }

    public MakingFriends getNeed() {
        return need;
    }

    public void setNeed(MakingFriends need) {
        this.need = need;
    }

    /**
     * Holds a String level and its name and does no parsing.
     */
    public static class MakerInfoBean {
        private String level;
        private String level_name;

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getLevel_name() {
            return level_name;
        }

        public void setLevel_name(String level_name) {
            this.level_name = level_name;
        }
    }

    /**
     * Withdrawal counts are Strings while the other counters are ints; the three public counters
     * take their values from differently named JSON keys.
     */
    public static class StatisticBean {
        private String withdraw_count;
        private String activity_withdraw_count;
        private int post_count;
        private int fans_count;
        private int follow_count;
        private int friend_count;
        private int team_count;
        private int team_own_count;

        /**
         * The JSON key add_love_number fills this field.
         */
        @SerializedName("add_love_number")
        public int addLoveNum; // 新增喜欢的人数
        /**
         * The JSON key user_visit_count fills this field.
         */
        @SerializedName("user_visit_count")
        public int userVisitNum; // 访客数
        /**
         * The JSON key me_love_count fills this field.
         */
        @SerializedName("me_love_count")
        public int meLoveNum; // 超级喜欢我的人数

        public String getWithdraw_count() {
            return withdraw_count;
        }

        public void setWithdraw_count(String withdraw_count) {
            this.withdraw_count = withdraw_count;
        }

        public String getActivity_withdraw_count() {
            return activity_withdraw_count;
        }

        public void setActivity_withdraw_count(String activity_withdraw_count) {
            this.activity_withdraw_count = activity_withdraw_count;
        }

        public int getFans_count() {
            return fans_count;
        }

        public void setFans_count(int fans_count) {
            this.fans_count = fans_count;
        }

        public int getFollow_count() {
            return follow_count;
        }

        public void setFollow_count(int follow_count) {
            this.follow_count = follow_count;
        }

        public int getFriend_count() {
            return friend_count;
        }

        public void setFriend_count(int friend_count) {
            this.friend_count = friend_count;
        }

        public int getTeam_count() {
            return team_count;
        }

        public void setTeam_count(int team_count) {
            this.team_count = team_count;
        }

        public int getTeam_own_count() {
            return team_own_count;
        }

        public void setTeam_own_count(int team_own_count) {
            this.team_own_count = team_own_count;
        }

        public int getPost_count() {
            return post_count;
        }

        public void setPost_count(int post_count) {
            this.post_count = post_count;
        }



        /**
         * Prints the int counters first and the two string counts in quote marks.
         */
        @Override
        public String toString() {
            return "StatisticBean{" +
                    "post_count=" + post_count +
                    ", fans_count=" + fans_count +
                    ", follow_count=" + follow_count +
                    ", friend_count=" + friend_count +
                    ", team_count=" + team_count +
                    ", team_own_count=" + team_own_count +
                    ", withdraw_count='" + withdraw_count + '\'' +
                    ", activity_withdraw_count='" + activity_withdraw_count + '\'' +
                    ", addLoveNum=" + addLoveNum +
                    ", userVisitNum=" + userVisitNum +
                    ", meLoveNum=" + meLoveNum +
                    '}';
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Exact comparison with 2; 0 and 1 both read as false.
     */
    public boolean isFemale() { //是否是女性
        return sex == 2;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(int birth_year) {
        this.birth_year = birth_year;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public int getArea_code() {
        return area_code;
    }

    public void setArea_code(int area_code) {
        this.area_code = area_code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getFreeze_money() {
        return freeze_money;
    }

    public void setFreeze_money(String freeze_money) {
        this.freeze_money = freeze_money;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public int getIs_identified() {
        return is_identified;
    }

    /**
     * Returns true only for 1, while getIs_identified above gives the raw value.
     */
    public boolean isIdentified() {
        return is_identified == 1;
    }

    public void setIs_identified(int is_identified) {
        this.is_identified = is_identified;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public PlaceBean getPlace() {
        return place;
    }

    public void setPlace(PlaceBean place) {
        this.place = place;
    }

    public String getDay_reward() {
        return day_reward;
    }

    public void setDay_reward(String day_reward) {
        this.day_reward = day_reward;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(String wx_openid) {
        this.wx_openid = wx_openid;
    }

    public String getWx_unionid() {
        return wx_unionid;
    }

    public void setWx_unionid(String wx_unionid) {
        this.wx_unionid = wx_unionid;
    }

    public int getIs_maker() {
        return is_maker;
    }

    public void setIs_maker(int is_maker) {
        this.is_maker = is_maker;
    }

    public StatisticBean getStatistic() {
        return statistic;
    }

    public void setStatistic(StatisticBean statistic) {
        this.statistic = statistic;
    }

    /**
     * Returns the stored list itself, or null when the key was absent.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }

    public Hometown getHometown() {
        return hometown;
    }

    public void setHometown(Hometown hometown) {
        this.hometown = hometown;
    }

    public RoomSettings getDirect_room() {
        return direct_room;
    }

    public void setDirect_room(RoomSettings direct_room) {
        this.direct_room = direct_room;
    }

    /**
     * Declared near the end of the class, yet Gson maps it by name like any other field; it is
     * separate from tags and left out of toString.
     */
    private List<Tags> check_tags; //兴趣标签

    public List<Tags> getCheck_tags() {
        return check_tags;
    }

    public void setCheck_tags(List<Tags> check_tags) {
        this.check_tags = check_tags;
    }

    /**
     * Builds the text by concatenating fields by hand, so a newly added field appears only if it
     * is added here too. Nested objects use their own toString, and several fields, among them
     * post, alias, user_level, unique_id, user_video, voiceDuration and check_tags, are left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "id='" + id + '\'' +
                ", sex=" + sex +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birth_year=" + birth_year +
                ", education=" + education +
                ", area_code=" + area_code +
                ", phone='" + phone + '\'' +
                ", coin=" + coin +
                ", money='" + money + '\'' +
                ", real_money='" + real_money + '\'' +
                ", lock_money='" + lock_money + '\'' +
                ", freeze_money='" + freeze_money + '\'' +
                ", height=" + height +
                ", marriage=" + marriage +
                ", slogan='" + slogan + '\'' +
                ", is_identified=" + is_identified +
                ", age=" + age +
                ", place=" + place +
                ", day_reward='" + day_reward + '\'' +
                ", wx_openid='" + wx_openid + '\'' +
                ", wx_unionid='" + wx_unionid + '\'' +
                ", is_maker=" + is_maker +
                ", statistic=" + statistic +
                ", photos=" + photos +
                ", gifts=" + gifts +
                ", tags=" + tags +
                ", hometown=" + hometown +
                ", need=" + need +
                ", level=" + level +
                ", live_level=" + live_level +
                ", level_name='" + level_name + '\'' +
                ", maker_info=" + maker_info +
                ", job=" + job +
                ", salary=" + salary +
                ", is_follow='" + is_follow + '\'' +
                ", is_friend='" + is_friend + '\'' +
                ", in_blacklist='" + in_blacklist + '\'' +
                ", on_live='" + on_live + '\'' +
                ", direct_room=" + direct_room +
                ", activity_money='" + activity_money + '\'' +
                ", activity_freeze_money='" + activity_freeze_money + '\'' +
                ", share_code='" + share_code + '\'' +
                ", has_withdraw='" + has_withdraw + '\'' +
                ", activity_has_withdraw='" + activity_has_withdraw + '\'' +
                ", live_room=" + live_room +
                ", is_first='" + is_first + '\'' +
                ", is_online='" + is_online + '\'' +
                ", sup_is_ban='" + sup_is_ban + '\'' +
                ", release_time='" + release_time + '\'' +
                ", reason='" + reason + '\'' +
                ", status='" + status + '\'' +
                ", is_forever='" + is_forever + '\'' +
                ", link_level=" + link_level +
                ", is_super='" + is_super + '\'' +
                ", secret_chat=" + secret_chat +
                ", noble_id=" + noble_id +
                ", has_recharge=" + has_recharge +
                ", link_count=" + link_count +
                ", buy_noble_giving_flower_status=" + buy_noble_giving_flower_status +
                ", is_pup_personal_data=" + is_pup_personal_data +
                ", isShadow=" + isShadow +
                ", realPersonCer=" + realPersonCer +
                ", is_chat=" + is_chat +
                ", chat_card_number=" + chat_card_number +
                ", mVIPInfo=" + mVIPInfo +
                ", is_love=" + is_love +
                ", share_url='" + share_url + '\'' +
                ", cacheData=" + cacheData +
                ", voice=" + voice +
                ", recording=" + recording +
                '}';
    }

    /**
     * Declared after toString, which Java allows, since toString reads it at run time. It is kept
     * as a String, so this class does not parse its content.
     */
    public String voice; //声音签名 声音签名json
    /**
     * The JSON key voice_dur fills this field, and it is kept as a String.
     */
    @SerializedName(value = "voice_dur")
    public String voiceDuration; //声音签名长度
}
