/*
 * Carries a flat set of String parameters, each in a private field exposed through a get/set pair
 * with no validation, conversion or default. Every field starts as null until its setter is
 * called. Nothing in the class orders, combines or checks the fields against each other. The
 * nested TranReservedBean follows the same pattern for a single value.
 */
package com.calvevik.date.main.bean;

public class UnionPayBean {

    /**
     * Field names start with a capital letter and match their accessor suffixes exactly, for
     * example MerOrderNo with getMerOrderNo and setMerOrderNo. Renaming a field changes the name
     * that any reflection-based mapping sees, even if the accessors keep their names.
     */
    private String CardTranData;
    private String AccessType;
    private String AcqCode;
    private String BankInstNo;
    private String BusiType;
    private String CommodityMsg;
    private String CurryNo;
    private String InstuId;
    private String MerBgUrl;
    private String MerId;
    private String MerOrderNo;
    private String MerPageUrl;
    private String MerResv;
    private String MerSplitMsg;
    /**
     * OrderAmt is a String, so the amount is kept as text with no numeric parsing, rounding or
     * range check here.
     */
    private String OrderAmt;
    private String PayTimeOut;
    private String RemoteAddr;
    private String RiskData;
    /**
     * Signature is stored as given; this class neither computes it nor checks it against the other
     * fields.
     */
    private String Signature;
    private String SplitMethod;
    private String SplitType;
    /**
     * TimeStamp, TranDate and TranTime are separate strings, and nothing here derives one from
     * another or keeps them consistent.
     */
    private String TimeStamp;
    private String TranDate;
    private String TranReserved;
    private String TranTime;
    private String TranType;
    private String Version;

    /**
     * Each getter returns the stored reference, which is null if the matching setter was never
     * called.
     */
    public String getCardTranData() {
        return CardTranData;
    }

    /**
     * Each setter assigns its argument directly, so passing null clears the field and no format or
     * length is checked.
     */
    public void setCardTranData(String CardTranData) {
        this.CardTranData = CardTranData;
    }

    public String getAccessType() {
        return AccessType;
    }

    public void setAccessType(String AccessType) {
        this.AccessType = AccessType;
    }

    public String getAcqCode() {
        return AcqCode;
    }

    public void setAcqCode(String AcqCode) {
        this.AcqCode = AcqCode;
    }

    public String getBankInstNo() {
        return BankInstNo;
    }

    public void setBankInstNo(String BankInstNo) {
        this.BankInstNo = BankInstNo;
    }

    public String getBusiType() {
        return BusiType;
    }

    public void setBusiType(String BusiType) {
        this.BusiType = BusiType;
    }

    public String getCommodityMsg() {
        return CommodityMsg;
    }

    public void setCommodityMsg(String CommodityMsg) {
        this.CommodityMsg = CommodityMsg;
    }

    public String getCurryNo() {
        return CurryNo;
    }

    public void setCurryNo(String CurryNo) {
        this.CurryNo = CurryNo;
    }

    public String getInstuId() {
        return InstuId;
    }

    public void setInstuId(String InstuId) {
        this.InstuId = InstuId;
    }

    public String getMerBgUrl() {
        return MerBgUrl;
    }

    public void setMerBgUrl(String MerBgUrl) {
        this.MerBgUrl = MerBgUrl;
    }

    public String getMerId() {
        return MerId;
    }

    public void setMerId(String MerId) {
        this.MerId = MerId;
    }

    public String getMerOrderNo() {
        return MerOrderNo;
    }

    public void setMerOrderNo(String MerOrderNo) {
        this.MerOrderNo = MerOrderNo;
    }

    public String getMerPageUrl() {
        return MerPageUrl;
    }

    public void setMerPageUrl(String MerPageUrl) {
        this.MerPageUrl = MerPageUrl;
    }

    public String getMerResv() {
        return MerResv;
    }

    public void setMerResv(String MerResv) {
        this.MerResv = MerResv;
    }

    public String getMerSplitMsg() {
        return MerSplitMsg;
    }

    public void setMerSplitMsg(String MerSplitMsg) {
        this.MerSplitMsg = MerSplitMsg;
    }

    public String getOrderAmt() {
        return OrderAmt;
    }

    public void setOrderAmt(String OrderAmt) {
        this.OrderAmt = OrderAmt;
    }

    public String getPayTimeOut() {
        return PayTimeOut;
    }

    public void setPayTimeOut(String PayTimeOut) {
        this.PayTimeOut = PayTimeOut;
    }

    public String getRemoteAddr() {
        return RemoteAddr;
    }

    public void setRemoteAddr(String RemoteAddr) {
        this.RemoteAddr = RemoteAddr;
    }

    public String getRiskData() {
        return RiskData;
    }

    public void setRiskData(String RiskData) {
        this.RiskData = RiskData;
    }

    public String getSignature() {
        return Signature;
    }

    /**
     * Changing any other field leaves Signature as it was, because the class never recomputes it.
     */
    public void setSignature(String Signature) {
        this.Signature = Signature;
    }

    public String getSplitMethod() {
        return SplitMethod;
    }

    public void setSplitMethod(String SplitMethod) {
        this.SplitMethod = SplitMethod;
    }

    public String getSplitType() {
        return SplitType;
    }

    public void setSplitType(String SplitType) {
        this.SplitType = SplitType;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    public String getTranDate() {
        return TranDate;
    }

    public void setTranDate(String TranDate) {
        this.TranDate = TranDate;
    }

    public String getTranReserved() {
        return TranReserved;
    }

    public void setTranReserved(String TranReserved) {
        this.TranReserved = TranReserved;
    }

    public String getTranTime() {
        return TranTime;
    }

    public void setTranTime(String TranTime) {
        this.TranTime = TranTime;
    }

    public String getTranType() {
        return TranType;
    }

    public void setTranType(String TranType) {
        this.TranType = TranType;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    /**
     * A standalone holder for one TerminalType string, with the same unchecked get/set pair as the
     * outer class.
     */
    public static class TranReservedBean {
        /**
         * TerminalType : 16
         */

        private String TerminalType;

        public String getTerminalType() {
            return TerminalType;
        }

        public void setTerminalType(String TerminalType) {
            this.TerminalType = TerminalType;
        }
    }
}
