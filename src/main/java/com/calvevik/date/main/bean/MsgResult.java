/*
 * Holds one response with a code, message, request id, risk level, three labels, description, aux
 * info, a list of labelled probabilities and a list of per-content replies. All fields are public
 * and are read directly.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class MsgResult {
    public int code;
    public String message;
    public String requestId;
    public String riskLevel;
    public String riskLabel1;
    public String riskLabel2;
    public String riskLabel3;
    public String riskDescription;
    public RiskDetailBean riskDetail;
    public AuxInfoBean auxInfo;
    public String btId;
    public List<AllLabelsBean> allLabels;
    public List<RespContent> contents;

    /**
     * Lists fields in declaration order but leaves out contents. riskDetail and auxInfo print in
     * Object's default class@hash form, because neither of their classes overrides toString.
     */
    @Override
    public String toString() {
        return "MsgResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", requestId='" + requestId + '\'' +
                ", riskLevel='" + riskLevel + '\'' +
                ", riskLabel1='" + riskLabel1 + '\'' +
                ", riskLabel2='" + riskLabel2 + '\'' +
                ", riskLabel3='" + riskLabel3 + '\'' +
                ", riskDescription='" + riskDescription + '\'' +
                ", riskDetail=" + riskDetail +
                ", auxInfo=" + auxInfo +
                ", btId=" + btId +
                ", allLabels=" + allLabels +
                '}';
    }

    /**
     * Has no fields, so an instance keeps none of the data mapped into riskDetail.
     */
    public static class RiskDetailBean {

    }

    public static class AuxInfoBean {
        public String contactResult;
        public String filteredText;
    }

    public static class AllLabelsBean {
        /**
         * A double, so the probability keeps its fraction; it defaults to 0.0 when absent.
         */
        public double probability;
        public String riskDescription;
        public RiskDetailBeanX riskDetail;
        public String riskLabel1;
        public String riskLabel2;
        public String riskLabel3;

        @Override
        public String toString() {
            return "AllLabelsBean{" +
                    "probability=" + probability +
                    ", riskDescription='" + riskDescription + '\'' +
                    ", riskDetail=" + riskDetail +
                    ", riskLabel1='" + riskLabel1 + '\'' +
                    ", riskLabel2='" + riskLabel2 + '\'' +
                    ", riskLabel3='" + riskLabel3 + '\'' +
                    '}';
        }

        /**
         * Also empty, so an entry's riskDetail carries no values.
         */
        public static class RiskDetailBeanX {

        }
    }

    public static class RespContent {
        public int code;
        public String message;
        public String requestId;
        /**
         * Capitalised, unlike the other fields, so a mapper that binds by field name only matches
         * a key spelled Result.
         */
        public String Result;
    }
}
