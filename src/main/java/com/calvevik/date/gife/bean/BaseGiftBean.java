package com.calvevik.date.gife.bean;

/**
 * A gift shown in the combo banners (RewardLayout): the ids that tell two sends apart, the count sent at
 * once, how long it stays, plus the running combo count and when it was last bumped.
 */
public abstract class BaseGiftBean implements Cloneable {

    /** Combo count shown so far. */
    private int theGiftCount;
    /** When the combo was last bumped (ms). */
    private long theLatestRefreshTime;

    public abstract int getTheGiftId();

    public abstract void setTheGiftId(int theGiftId);

    public abstract String getTheUserId();

    public abstract void setTheUserId(String theUserId);

    public abstract String getTheReceiveUserId();

    public abstract void setTheReceiveUserId(String theReceiveUserId);

    public abstract int getTheSendGiftSize();

    public abstract void setTheSendGiftSize(int theSendGiftSize);

    public abstract long getTheGiftStay();

    public abstract void setTheGiftStay(long giftStay);

    public int getTheGiftCount() {
        return theGiftCount;
    }

    public void setTheGiftCount(int theGiftCount) {
        this.theGiftCount = theGiftCount;
    }

    public long getTheLatestRefreshTime() {
        return theLatestRefreshTime;
    }

    public void setTheLatestRefreshTime(long theLatestRefreshTime) {
        this.theLatestRefreshTime = theLatestRefreshTime;
    }

    /** A field-by-field copy (the banner keeps its own copy while the original keeps counting). */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
