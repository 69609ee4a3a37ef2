/*
 * Holds a user profile made of scalar fields and nested groups, and sends a subset of those fields
 * across Android process or component boundaries through Parcelable. writeToParcel and the Parcel
 * constructor work as a pair. The constructor reads back exactly the primitives and strings that
 * were written, in the same order, with each boolean packed into a single byte. The nested static
 * classes and the two public fields are never written to the Parcel, so a copy rebuilt through
 * CREATOR has them null or at their defaults. Equality and hashing depend only on id and
 * unique_id.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

/**
 * Identity comes from id together with unique_id, so list and set lookups treat two beans as the
 * same user even when every other field differs.
 */
public class UserDetailBean implements Parcelable {
    /**
     * These two public fields are outside the Parcel format. isGuest and position are lost when
     * the bean is rebuilt through CREATOR, and they take no part in equals or hashCode.
     */
    public boolean isGuest;
    public int position;
    /**
     * activity_freeze_money, activity_money, day_reward, freeze_money and money are Strings rather
     * than numbers, so callers must parse them before any arithmetic, and any of them may be null.
     */
    private String activity_freeze_money;
    private String activity_money;
    private int age;
    private int area_code;
    private String avatar;
    private int birth_year;
    private int coin;
    private String day_reward;
    private int education;
    private String freeze_money;
    private int height;
    /**
     * id is a String, while unique_id further down is a long. Both must match for two beans to be
     * equal.
     */
    private String id;
    private int is_identified;
    private int is_maker;
    private int is_follow;
    private int marriage;
    private String money;
    private String name;
    private String phone;
    private int sex;
    private String share_code;
    private String slogan;
    /**
     * The nested groups from job through salary, and the gifts and photos lists, are set only
     * through setters in this class. None of them is written by writeToParcel, so they are null
     * after a Parcel round trip.
     */
    private JobBean job;
    private LiveRoomBean live_room;
    private HometownBean hometown;
    private StatisticBean statistic;
    private NeedBean need;
    private PlaceBeanX place;
    private String wx_openid;
    private String wx_unionid;
    /**
     * Unlike the int flag fields such as is_follow, this flag is a String and is parcelled with
     * writeString, so it may come back null.
     */
    private String is_super;
    private SalaryBean salary;
    /**
     * Both lists are stored by reference. setGifts and setPhotos keep the caller's list, and the
     * getters return that same object, so a change made through either side is seen by the other.
     */
    private List<GiftsBean> gifts;
    private List<PhotosBean> photos;
    private int noble_id;
    private int live_level;
    private int link_level;
    private int in_blacklist;

    /**
     * These booleans, and cur_is_manager and is_manager below, travel through the Parcel as one
     * byte each: 1 for true, 0 for false.
     */
    private boolean isAnchor;
    private boolean isMute;
    private boolean isSelect;
    /**
     * cur_is_manager and is_manager are independent flags, each parcelled as its own byte at the
     * very end of the record.
     */
    private boolean cur_is_manager;
    private boolean is_manager;

    public boolean isCur_is_manager() {
        return cur_is_manager;
    }

    public void setCur_is_manager(boolean cur_is_manager) {
        this.cur_is_manager = cur_is_manager;
    }

    public boolean isIs_manager() {
        return is_manager;
    }

    public void setIs_manager(boolean is_manager) {
        this.is_manager = is_manager;
    }

    public int getIs_shadow() {
        return is_shadow;
    }

    public void setIs_shadow(int is_shadow) {
        this.is_shadow = is_shadow;
    }

    /**
     * Declared after its accessors but still part of the Parcel sequence. It is read and written
     * between live_level and cur_is_manager.
     */
    private int is_shadow;

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getIs_guard() {
        return is_guard;
    }

    public void setIs_guard(int is_guard) {
        this.is_guard = is_guard;
    }

    /**
     * Declared after its accessors. It is parcelled between noble_id and live_level.
     */
    private int is_guard;


    private int level;
    /**
     * This is the only long in the Parcel layout, written with writeLong and read with readLong.
     * Together with id it defines equality.
     */
    private long unique_id;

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

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public long getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(long unique_id) {
        this.unique_id = unique_id;
    }

    public String getIs_super() {
        return is_super;
    }

    public void setIs_super(String is_super) {
        this.is_super = is_super;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }


    /**
     * Leaves every field at its Java default (null references, 0 numbers, false booleans) until
     * the setters fill it in.
     */
    public UserDetailBean() {
    }

    /**
     * Rebuilds a bean from a Parcel produced by writeToParcel. Each read consumes the next value
     * in the stream, so this sequence must mirror writeToParcel step for step. If a field is added
     * to one method and not the other, or two reads are swapped, every later field receives the
     * wrong bytes. Fields not read here keep their defaults.
     */
    protected UserDetailBean(Parcel in) {
        activity_freeze_money = in.readString();
        activity_money = in.readString();
        age = in.readInt();
        area_code = in.readInt();
        avatar = in.readString();
        birth_year = in.readInt();
        coin = in.readInt();
        day_reward = in.readString();
        education = in.readInt();
        freeze_money = in.readString();
        height = in.readInt();
        id = in.readString();
        is_identified = in.readInt();
        is_maker = in.readInt();
        is_follow = in.readInt();
        marriage = in.readInt();
        money = in.readString();
        name = in.readString();
        phone = in.readString();
        sex = in.readInt();
        share_code = in.readString();
        slogan = in.readString();
        wx_openid = in.readString();
        wx_unionid = in.readString();
        is_super = in.readString();
        // A byte becomes a boolean by testing for non-zero, so the 1 written for true reads back
        // as true and the 0 for false reads back as false.
        isAnchor = in.readByte() != 0;
        isMute = in.readByte() != 0;
        in_blacklist = in.readInt();
        link_level = in.readInt();
        // readLong here matches writeLong. Reading this value as an int would shift all the fields
        // that follow.
        unique_id = in.readLong();
        isSelect = in.readByte() != 0;


        // The fields from level onward sit at the end of the stream. A new field appended after
        // is_manager in both methods leaves the earlier layout unchanged.
        level = in.readInt();
        noble_id = in.readInt();
        is_guard = in.readInt();
        live_level = in.readInt();
        is_shadow = in.readInt();
        cur_is_manager = in.readByte() != 0;
        is_manager = in.readByte() != 0;
    }

    /**
     * Writes the parcelled subset in the fixed order that the Parcel constructor reads back; flags
     * is not consulted. A null String is accepted by writeString and comes back as null from
     * readString. Example: with isAnchor true and isMute false, the bytes 1 and then 0 follow
     * directly after is_super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activity_freeze_money);
        dest.writeString(activity_money);
        dest.writeInt(age);
        dest.writeInt(area_code);
        dest.writeString(avatar);
        dest.writeInt(birth_year);
        dest.writeInt(coin);
        dest.writeString(day_reward);
        dest.writeInt(education);
        dest.writeString(freeze_money);
        dest.writeInt(height);
        dest.writeString(id);
        dest.writeInt(is_identified);
        dest.writeInt(is_maker);
        dest.writeInt(is_follow);
        dest.writeInt(marriage);
        dest.writeString(money);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeInt(sex);
        dest.writeString(share_code);
        dest.writeString(slogan);
        dest.writeString(wx_openid);
        dest.writeString(wx_unionid);
        dest.writeString(is_super);
        dest.writeByte((byte) (isAnchor ? 1 : 0));
        dest.writeByte((byte) (isMute ? 1 : 0));
        dest.writeInt(in_blacklist);
        dest.writeInt(link_level);
        dest.writeLong(unique_id);
        dest.writeByte((byte) (isSelect ? 1 : 0));

        dest.writeInt(level);
        dest.writeInt(noble_id);
        dest.writeInt(is_guard);
        dest.writeInt(live_level);
        dest.writeInt(is_shadow);
        // These are the last two bytes of the record, and the constructor reads them last in the
        // same order.
        dest.writeByte((byte) (cur_is_manager ? 1 : 0));
        dest.writeByte((byte) (is_manager ? 1 : 0));
    }

    /**
     * Parcelable requires this public static field so instances can be rebuilt when unparcelling.
     * createFromParcel delegates to the protected constructor, so the read order lives in one
     * place.
     */
    public static final Creator<UserDetailBean> CREATOR = new Creator<UserDetailBean>() {
        @Override
        public UserDetailBean createFromParcel(Parcel in) {
            return new UserDetailBean(in);
        }

        @Override
        public UserDetailBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null, ready to be filled with
            // unparcelled beans.
            return new UserDetailBean[size];
        }
    };

    public String getActivity_freeze_money() {
        return activity_freeze_money;
    }

    public void setActivity_freeze_money(String activity_freeze_money) {
        this.activity_freeze_money = activity_freeze_money;
    }

    public String getActivity_money() {
        return activity_money;
    }

    public void setActivity_money(String activity_money) {
        this.activity_money = activity_money;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getArea_code() {
        return area_code;
    }

    public void setArea_code(int area_code) {
        this.area_code = area_code;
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

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getDay_reward() {
        return day_reward;
    }

    public void setDay_reward(String day_reward) {
        this.day_reward = day_reward;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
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

    public HometownBean getHometown() {
        return hometown;
    }

    public void setHometown(HometownBean hometown) {
        this.hometown = hometown;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_identified() {
        return is_identified;
    }

    public void setIs_identified(int is_identified) {
        this.is_identified = is_identified;
    }

    public int getIs_maker() {
        return is_maker;
    }

    public void setIs_maker(int is_maker) {
        this.is_maker = is_maker;
    }

    public JobBean getJob() {
        return job;
    }

    public void setJob(JobBean job) {
        this.job = job;
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NeedBean getNeed() {
        return need;
    }

    public void setNeed(NeedBean need) {
        this.need = need;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public PlaceBeanX getPlace() {
        return place;
    }

    public void setPlace(PlaceBeanX place) {
        this.place = place;
    }

    public SalaryBean getSalary() {
        return salary;
    }

    public void setSalary(SalaryBean salary) {
        this.salary = salary;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getShare_code() {
        return share_code;
    }

    public void setShare_code(String share_code) {
        this.share_code = share_code;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public StatisticBean getStatistic() {
        return statistic;
    }

    public void setStatistic(StatisticBean statistic) {
        this.statistic = statistic;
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

    public List<GiftsBean> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftsBean> gifts) {
        this.gifts = gifts;
    }

    public List<PhotosBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotosBean> photos) {
        this.photos = photos;
    }

    public LiveRoomBean getLive_room() {
        return live_room;
    }

    public void setLive_room(LiveRoomBean live_room) {
        this.live_room = live_room;
    }

    public int getIn_blacklist() {
        return in_blacklist;
    }

    public void setIn_blacklist(int in_blacklist) {
        this.in_blacklist = in_blacklist;
    }

    public int getLink_level() {
        return link_level;
    }

    public void setLink_level(int link_level) {
        this.link_level = link_level;
    }

    /**
     * Two beans are equal when both unique_id and id match, and Objects.equals makes two null ids
     * count as equal. Example: id 42 with unique_id 7 equals another bean with id 42 and unique_id
     * 7 whatever their names, but not one with unique_id 8.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes with getClass rather than instanceof means an instance of a subclass
        // never equals a plain UserDetailBean, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        UserDetailBean that = (UserDetailBean) o;
        return unique_id == that.unique_id &&
                Objects.equals(id, that.id);
    }

    /**
     * Hashes the same two fields that equals compares, so equal beans get equal hash codes.
     * Changing id or unique_id after the bean is stored in a HashSet or used as a HashMap key
     * leaves the entry unreachable.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, unique_id);
    }

    /**
     * Returns 0 because the Parcel holds only primitives and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Groups six counters under statistic. It is a plain holder with no Parcelable support, so it
     * never crosses a Parcel with its parent.
     */
    public static class StatisticBean {
        private int fans_count;
        private int follow_count;
        private int friend_count;
        private int team_count;
        private int team_own_count;
        private int post_count;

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
    }

    /**
     * Pairs a numeric id with a text value, the same shape as JobBean. No lookup between the two
     * happens here.
     */
    public static class SalaryBean {
        private int id;
        private String text;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Has the same city, code and province shape as HometownBean and NeedBean.PlaceBean, yet it is
     * a separate type, so values must be copied field by field between them.
     */
    public static class PlaceBeanX {
        private String city;
        private int code;
        private String province;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }
    }

    /**
     * Holds min and max bounds for age and height plus single values for education and salary_min.
     * The setters store values as given, and nothing here checks that a min does not exceed its
     * max.
     */
    public static class NeedBean {
        private int age_max;
        private int age_min;
        private int education;
        private int height_max;
        private int height_min;
        private PlaceBean place;
        private int salary_min;

        public int getAge_max() {
            return age_max;
        }

        public void setAge_max(int age_max) {
            this.age_max = age_max;
        }

        public int getAge_min() {
            return age_min;
        }

        public void setAge_min(int age_min) {
            this.age_min = age_min;
        }

        public int getEducation() {
            return education;
        }

        public void setEducation(int education) {
            this.education = education;
        }

        public int getHeight_max() {
            return height_max;
        }

        public void setHeight_max(int height_max) {
            this.height_max = height_max;
        }

        public int getHeight_min() {
            return height_min;
        }

        public void setHeight_min(int height_min) {
            this.height_min = height_min;
        }

        public PlaceBean getPlace() {
            return place;
        }

        public void setPlace(PlaceBean place) {
            this.place = place;
        }

        public int getSalary_min() {
            return salary_min;
        }

        public void setSalary_min(int salary_min) {
            this.salary_min = salary_min;
        }

        /**
         * Nested inside NeedBean and distinct from the outer PlaceBeanX, even though the fields
         * match.
         */
        public static class PlaceBean {
            private String city;
            private int code;
            private String province;

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }
        }
    }

    /**
     * Pairs an id with a name. It is not parcelled, so job is null on a bean rebuilt from a
     * Parcel.
     */
    public static class JobBean {
        private int id;
        private String name;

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
    }

    public static class HometownBean {
        private String city;
        private int code;
        private String province;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }
    }

    /**
     * count is a String, not a number, so totalling gifts requires parsing each entry, and a null
     * count is possible.
     */
    public static class GiftsBean {
        private String count;
        private String gift_icon;
        private String gift_name;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getGift_icon() {
            return gift_icon;
        }

        public void setGift_icon(String gift_icon) {
            this.gift_icon = gift_icon;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }
    }

    /**
     * Each photo entry carries its own id and status alongside pic. Nothing here restricts status
     * to a set of allowed values.
     */
    public static class PhotosBean {
        private int id;
        private String pic;
        private int status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * A plain holder in which audio_cid, ctime and mtime are longs, while identifiers such as
     * room_cid, team_id and uid are Strings. Like the other nested classes, it is not parcelled.
     */
    public static class LiveRoomBean {

        private int aid;
        private long audio_cid;
        private int chat_room_id;
        private long ctime;
        private String hls_pull_url;
        private String http_pull_url;
        private int id;
        private boolean is_first;
        private long mtime;
        private String name;
        private String push_url;
        private String room_cid;
        private String room_name;
        private String rtmp_pull_url;
        private String smooth;
        private String team_id;
        private String uid;
        private String white;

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

        public int getChat_room_id() {
            return chat_room_id;
        }

        public void setChat_room_id(int chat_room_id) {
            this.chat_room_id = chat_room_id;
        }

        public long getCtime() {
            return ctime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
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

        public boolean isIs_first() {
            return is_first;
        }

        public void setIs_first(boolean is_first) {
            this.is_first = is_first;
        }

        public long getMtime() {
            return mtime;
        }

        public void setMtime(long mtime) {
            this.mtime = mtime;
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

        public String getSmooth() {
            return smooth;
        }

        public void setSmooth(String smooth) {
            this.smooth = smooth;
        }

        public String getTeam_id() {
            return team_id;
        }

        public void setTeam_id(String team_id) {
            this.team_id = team_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getWhite() {
            return white;
        }

        public void setWhite(String white) {
            this.white = white;
        }
    }

}
