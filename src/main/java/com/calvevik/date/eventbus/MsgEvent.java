/*
 * Carries the payload of many different events in one mutable object, where the int type tells
 * which of the many fields a given instance fills. An instance comes from the no-argument
 * constructor, MsgEvent(int) or the static factories event and likeEvent, after which the sender
 * sets just the fields it needs; every other field keeps its Java default of 0, false or null,
 * except liveType, which starts at 1. Some fields are public and written directly, the rest sit
 * behind plain getters and setters that store and return values with no checks, and toString
 * prints only part of the state.
 */
package com.calvevik.date.eventbus;

import com.calvevik.date.main.bean.CouponInfoBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.NetListBean;
import com.calvevik.date.main.bean.PersonalLabelBean;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.model.CommRespData;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides neither equals nor hashCode, so two events holding the same values are still unequal
 * by object identity, for example as HashMap keys or when removed from a list.
 */
public class MsgEvent {
    /**
     * 消息即时事件，消息事件
     */
    private int type;

    /**
     * 速配时间
     */
    private int time;

    /**
     * 金额金额
     */
    private int amount;

    /**
     * 速配type
     */
    private boolean booleanResult;

    /**
     * 是否主播端发送自定义消息
     */
    private boolean isSendCustomMessage;

    /**
     * Public with no accessor, like mRechargeType, giftBean, direction, ratio, pagePosition,
     * mItemIsAttach and isSimpleStyle; these are read and written straight on the instance, and
     * toString leaves all of them out.
     */
    public int coin;

    /**
     * 显示选择的价格
     */
    public int mRechargeType;

    public GiftBean.ListBean giftBean;
    /**
     * Banner跳转方式  0 站外  1 站内
     */
    public int direction;
    /**
     * banner宽高比
     */
    public float ratio;

    /**
     * Index of the live-list page (tab) that sent the event.
     */
    public int pagePosition;

    /**
     * Whether the sending page's first item is attached to the list.
     */
    public boolean mItemIsAttach;

    /**
     * 1代表用户首页的关注按钮刷新
     * 2.代表关注了，显示惊喜的关注
     */
    private int clickType;

    /**
     * 是否关注
     */
    private boolean isChange;

    /**
     * 狗币页-充值方式选择
     */
    public boolean isSimpleStyle;

    private CouponInfoBean couponInfoBean;

    /*
    * 点赞或者收藏的状态
    * */
    private int status;


    private String url;
    private String urlOne;
    private String urlTwo;

    private float positionOffset;

    private int netListType;

    /*
    * 类型* sendType =1首页发消息 sendType =2 主页发消息
    *       sendType =3 消息页eventUpdateDrift
    *       sendType =4 音视频跳过来
    * */
    private int sendType;

    /**
     * 一对一云信Id
     * */
    private long oneToOneID;

    //服务器时刻
    private long uniqueId;

    /**用跳转Item是否与数据绑定 1代表V页面的目标标签跳转 2代表刷新标签数据*/
    private int slideType;

    /*
    * Circle 页面 1代表已阅读
    * */
    private int isShadow;

    private String userId;

    private boolean isAnchor;

    private String chatRoomId;

    private String anchorAccount;

    private int aid;

    private int rid;

    private String name;

    private long audioCid;//语音通话专用

    /**
     * Typed as ArrayList rather than List, so the setter accepts only ArrayList instances and a
     * caller holding another List type has to build an ArrayList first.
     */
    private ArrayList<UserDetailBean> userDetailDatas;

    private boolean isExclusive;//是否是组队专属一对一

    private List<String> selectDatas;

    private String placeCityCode;

    private String placeProvince;

    /**
     * Neither setter checks ageMin against ageMax, so a range whose minimum exceeds its maximum is
     * stored as given; both stay 0 if never set.
     */
    private int ageMin;

    private int ageMax;

    private boolean showMainBottom;//网络异常时是否显示主页底部

    private boolean freeBlindDate;//是否是好友专享

    private String teamId;

    private int sex; //1男. 2女

    /**
     * Holds the whole CommRespData response wrapper, not just the IsEnterLiveBean it wraps, so a
     * receiver unwraps it itself.
     */
    private CommRespData<IsEnterLiveBean> liveData;

    /**
     * 0 体验 1 正式
     */
    public int liveType = 1;

    private List<PersonalLabelBean> labelList;

    private PersonalLiveHourListBean.CurBean cur;

    private List<PersonalLiveHourListBean.ActBean> act;

    /**
     * Returns the stored list reference itself, and the setter keeps the reference it is given, so
     * changes made to the list by sender or receiver show through every holder of this event; the
     * other list getters here behave the same way.
     */
    public List<PersonalLabelBean> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<PersonalLabelBean> labelList) {
        this.labelList = labelList;
    }

    /**
     * A single label kept apart from labelList; the two are set independently and nothing here
     * keeps one in step with the other.
     */
    private PersonalLabelBean labelBean;

    private List<NetListBean.ListBean> netListBeans;

    /**
     * An int rather than a boolean; the field's own comment gives 1 as the read state, and the
     * value is 0 when never set.
     */
    public int getIsShadow() {
        return isShadow;
    }

    public void setIsShadow(int isShadow) {
        this.isShadow = isShadow;
    }

    public List<NetListBean.ListBean> getNetListBeans() {
        return netListBeans;
    }

    public void setNetListBeans(List<NetListBean.ListBean> netListBeans) {
        this.netListBeans = netListBeans;
    }

    public PersonalLabelBean getLabelBean() {
        return labelBean;
    }

    public void setLabelBean(PersonalLabelBean labelBean) {
        this.labelBean = labelBean;
    }

    public CouponInfoBean getCouponInfoBean() {
        return couponInfoBean;
    }

    public void setCouponInfoBean(CouponInfoBean couponInfoBean) {
        this.couponInfoBean = couponInfoBean;
    }

    /**
     * liveType is a public field initialised to 1, so an event that never touches it reports the
     * second of the two documented values, and writing the field directly or through setLiveType
     * changes the same value.
     */
    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public CommRespData<IsEnterLiveBean> getLiveData() {
        return liveData;
    }

    public void setLiveData(CommRespData<IsEnterLiveBean> liveData) {
        this.liveData = liveData;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isExclusive() {
        return isExclusive;
    }

    public void setExclusive(boolean exclusive) {
        isExclusive = exclusive;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public boolean isFreeBlindDate() {
        return freeBlindDate;
    }

    public void setFreeBlindDate(boolean freeBlindDate) {
        this.freeBlindDate = freeBlindDate;
    }

    public List<String> getSelectDatas() {
        return selectDatas;
    }

    public void setSelectDatas(List<String> selectDatas) {
        this.selectDatas = selectDatas;
    }

    public String getPlaceCityCode() {
        return placeCityCode;
    }

    public void setPlaceCityCode(String placeCityCode) {
        this.placeCityCode = placeCityCode;
    }

    public int getAgeMin() {
        return ageMin;
    }

    public void setAgeMin(int ageMin) {
        this.ageMin = ageMin;
    }

    public int getAgeMax() {
        return ageMax;
    }

    public void setAgeMax(int ageMax) {
        this.ageMax = ageMax;
    }

    public String getPlaceProvince() {
        return placeProvince;
    }

    public void setPlaceProvince(String placeProvince) {
        this.placeProvince = placeProvince;
    }

    public boolean isSendCustomMessage() {
        return isSendCustomMessage;
    }

    public void setSendCustomMessage(boolean sendCustomMessage) {
        isSendCustomMessage = sendCustomMessage;
    }

    public ArrayList<UserDetailBean> getUserDetailDatas() {
        return userDetailDatas;
    }

    public void setUserDetailDatas(ArrayList<UserDetailBean> userDetailDatas) {
        this.userDetailDatas = userDetailDatas;
    }

    public String getAnchorAccount() {
        return anchorAccount;
    }

    public void setAnchorAccount(String anchorAccount) {
        this.anchorAccount = anchorAccount;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAudioCid() {
        return audioCid;
    }

    public void setAudioCid(long audioCid) {
        this.audioCid = audioCid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isBooleanResult() {
        return booleanResult;
    }

    public void setBooleanResult(boolean booleanResult) {
        this.booleanResult = booleanResult;
    }

    public long getOneToOneID() {
        return oneToOneID;
    }

    public void setOneToOneID(long oneToOneID) {
        this.oneToOneID = oneToOneID;
    }

    /**
     * Declared among the accessors rather than with the other fields, yet toString prints it
     * second, right after type.
     */
    private String content;

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Returns 0 for an instance built with the no-argument constructor unless setType was called;
     * none of the EventType constants has the value 0.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Leaves every field at its default, type included; the only non-default is liveType at 1.
     */
    public MsgEvent() {
    }

    /**
     * Sets only type; the result matches event(type).
     */
    public MsgEvent(int type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getNetListType() {
        return netListType;
    }

    public void setNetListType(int netListType) {
        this.netListType = netListType;
    }

    /**
     * Sets type, status and userId on a fresh event; for example likeEvent(7, "42", 1) yields type
     * 7, userId "42", status 1 and all other fields at their defaults, liveType still 1. The id
     * goes into userId, so a receiver reads it with getUserId.
     */
    public static MsgEvent likeEvent(int type, String id, int status) {
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(type);
        msgEvent.setStatus(status);
        msgEvent.setUserId(id);
        return msgEvent;
    }


    /**
     * Equivalent to new MsgEvent(type), written as a static factory; no other field is set.
     */
    public static MsgEvent event(int type) {
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(type);
        return msgEvent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public float getPositionOffset() {
        return positionOffset;
    }

    public void setPositionOffset(float positionOffset) {
        this.positionOffset = positionOffset;
    }

    public boolean isShowMainBottom() {
        return showMainBottom;
    }

    public void setShowMainBottom(boolean showMainBottom) {
        this.showMainBottom = showMainBottom;
    }

    public String getUrlOne() {
        return urlOne;
    }

    public void setUrlOne(String urlOne) {
        this.urlOne = urlOne;
    }

    public String getUrlTwo() {
        return urlTwo;
    }

    public void setUrlTwo(String urlTwo) {
        this.urlTwo = urlTwo;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public List<PersonalLiveHourListBean.ActBean> getAct() {
        return act;
    }

    public void setAct(List<PersonalLiveHourListBean.ActBean> act) {
        this.act = act;
    }

    public PersonalLiveHourListBean.CurBean getCur() {
        return cur;
    }

    public void setCur(PersonalLiveHourListBean.CurBean cur) {
        this.cur = cur;
    }

    public int getSlideType() {
        return slideType;
    }

    public void setSlideType(int slideType) {
        this.slideType = slideType;
    }

    /**
     * Prints type, content, amount and the match, live and team fields, but omits the public
     * fields and several private ones such as url, urlOne, urlTwo, status, sendType, clickType,
     * isShadow, uniqueId, oneToOneID, placeProvince, labelList, cur and act, so a logged event may
     * not show values it carries. String fields are wrapped in single quotes, so a null prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "MsgEvent{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", amount=" + amount +
                ", booleanResult=" + booleanResult +
                ", isSendCustomMessage=" + isSendCustomMessage +
                ", userId='" + userId + '\'' +
                ", isAnchor=" + isAnchor +
                ", time=" + time +
                ", chatRoomId='" + chatRoomId + '\'' +
                ", anchorAccount='" + anchorAccount + '\'' +
                ", aid=" + aid +
                ", rid=" + rid +
                ", name='" + name + '\'' +
                ", audioCid=" + audioCid +
                ", userDetailDatas=" + userDetailDatas +
                ", selectDatas=" + selectDatas +
                ", placeCityCode='" + placeCityCode + '\'' +
                ", ageMin=" + ageMin +
                ", ageMax=" + ageMax +
                ", freeBlindDate=" + freeBlindDate +
                ", teamId='" + teamId + '\'' +
                ", isExclusive=" + isExclusive +
                ", sex=" + sex +
                ", liveData=" + liveData +
                ", liveType=" + liveType +
                '}';
    }
}
