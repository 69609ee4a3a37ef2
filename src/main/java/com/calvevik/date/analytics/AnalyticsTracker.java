/*
 * Builds analytics events for user actions such as registration, login, likes, private chat,
 * matching, page visits and recharge, and sends each one to the Sensors Data SDK through
 * SensorsDataAPI.sharedInstance().track. Each track method fills a fresh JSONObject with
 * snake_case property keys and then fires one named event. Along the way, coded integers become
 * Chinese display labels through the static helpers at the end of the class. Some track methods
 * are instance methods reached through getInstance, and the rest are static. Besides the two
 * lookup tables read by formatGrade, calls share no state, and an exception caught while building
 * properties is printed and the event is not sent.
 */
package com.calvevik.date.analytics;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    /**
     * Place-value suffixes indexed by a digit's position counted from the right, so index 2 gives
     * 百 and index 4 gives 万; since an int has at most ten digits, formatGrade reads indices 0 to 9
     * only.
     */
    private static String[] unitNames = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};
    /**
     * Chinese numerals indexed by digit value, so digitChars[7] is 七; index 0 also supplies the 零
     * that formatGrade inserts for a run of zeros.
     */
    private static char[] digitChars = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    /**
     * The private constructor plus the holder class below make this a single shared instance; the
     * static track methods need no instance at all.
     */
    private AnalyticsTracker() {
    }

    /**
     * Returns the one shared instance, which is needed only to call the non-static track methods
     * such as trackFrontPage and trackPrivateChat.
     */
    public static AnalyticsTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initialises this nested class on the first getInstance call and runs that
     * initialisation once, so the instance is created lazily and thread-safely without locks.
     */
    private static class InstanceHolder {
        private static final AnalyticsTracker instance = new AnalyticsTracker();
    }

    /**
     * 进入注册页
     */
    public void trackEnterRegistration(String launchUserId, String registerMethod) {
        // Every put comes before track, so a JSONException from any put skips the event entirely
        // and only prints the stack trace.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("register_method", registerMethod);
            SensorsDataAPI.sharedInstance().track("EnterRegistration", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册成功
     */
    public void trackCompleteRegistration(String launchUserId, String chooseGender, String userName,
                                          String registerMethod) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("choose_gender", chooseGender);
            jsonObject.put("user_name", userName);
            jsonObject.put("register_method", registerMethod);
            // chooseGender arrives as a ready-made string here, whereas most later events derive
            // user_gender from an int code through genderLabel.
            SensorsDataAPI.sharedInstance().track("CompleteRegistration", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录状态
     */
    public void trackLoginSuccess(String launchUserId, String userName, String userGender, boolean isSuccess,
                                  String failReason) {
        try {
            JSONObject jsonObject = new JSONObject();

            // Unlike most events here, each string property is added only when it is non-null and
            // non-empty, so an event can end up carrying just is_success and perhaps fail_reason.
            if (!TextUtils.isEmpty(launchUserId)) {
                jsonObject.put("launch_user_id", launchUserId);
            }

            if (!TextUtils.isEmpty(userName)) {
                jsonObject.put("user_name", userName);
            }

            if (!TextUtils.isEmpty(userGender)) {
                jsonObject.put("user_gender", userGender);
            }

            // is_success is always present and is sent as a JSON boolean.
            jsonObject.put("is_success", isSuccess);

            if (!TextUtils.isEmpty(failReason)) {
                jsonObject.put("fail_reason", failReason);
            }

            // The event is named LoginSuccessful for failures too; the outcome is carried only by
            // is_success and fail_reason.
            SensorsDataAPI.sharedInstance().track("LoginSuccessful", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * app首页
     */
    public void trackFrontPage(String launchUserId, String userName, String userGender, int wealthLevel,
                               int charmLevel) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("user_gender", userGender);
            // wealth_level and charm_level are sent as raw ints here; the later page events send a
            // single grade as Chinese text through formatGrade instead.
            jsonObject.put("wealth_level", wealthLevel);
            jsonObject.put("charm_level", charmLevel);
            // $is_first_time is put as true on every call, regardless of any argument.
            jsonObject.put("$is_first_time", true);
            SensorsDataAPI.sharedInstance().track("FrontPage", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 喜欢
     */
    public static void trackLike(String launchUserId, String userName, String userGender, int wealthLevel,
                                 int charmLevel, String clickLikePosition, String oppositeUserId, String oppositeUserName, String oppositeUserGender) {
        // Static, unlike the surrounding trackFrontPage, and all nine properties are put exactly
        // as passed with no label conversion or emptiness checks.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("user_gender", userGender);
            jsonObject.put("wealth_level", wealthLevel);
            jsonObject.put("charm_level", charmLevel);
            jsonObject.put("click_like_position", clickLikePosition);
            jsonObject.put("opposite_user_id", oppositeUserId);
            jsonObject.put("opposite_user_name", oppositeUserName);
            jsonObject.put("opposite_user_gender", oppositeUserGender);
            SensorsDataAPI.sharedInstance().track("Like", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 不喜欢
     */
    public static void trackNoSense(String launchUserId, String userName, String userGender, int wealthLevel,
                                    int charmLevel, String clickDislikePosition, String oppositeUserId, String oppositeUserName, String oppositeUserGender) {
        // Same as trackLike field for field, except that the position key is
        // click_dislike_position and the event name is NoSense.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("user_gender", userGender);
            jsonObject.put("wealth_level", wealthLevel);
            jsonObject.put("charm_level", charmLevel);
            jsonObject.put("click_dislike_position", clickDislikePosition);
            jsonObject.put("opposite_user_id", oppositeUserId);
            jsonObject.put("opposite_user_name", oppositeUserName);
            jsonObject.put("opposite_user_gender", oppositeUserGender);
            SensorsDataAPI.sharedInstance().track("NoSense", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 私聊发送
     */
    public void trackPrivateChat(String launchUserId, String userName, int wealthLevel,
                                 int charmLevel, String deliveryType, int Intimacy_value,
                                 boolean is_free, int consumption_amount, boolean is_success,
                                 String fail_reason, String opposite_user_id, String opposite_user_name,
                                 String opposite_user_gender) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("wealth_level", wealthLevel);
            jsonObject.put("charm_level", charmLevel);
            jsonObject.put("delivery_type", deliveryType);
            // The key keeps its capital I; JSON keys are case-sensitive, so a lowercase spelling
            // would form a different property.
            jsonObject.put("Intimacy_value", Intimacy_value);
            jsonObject.put("is_free", is_free);
            jsonObject.put("consumption_amount", consumption_amount);
            jsonObject.put("is_success", is_success);
            // fail_reason is skipped when null or empty, while every other property here is always
            // put.
            if (!TextUtils.isEmpty(fail_reason)) {
                jsonObject.put("fail_reason", fail_reason);
            }
            jsonObject.put("opposite_user_id", opposite_user_id);
            jsonObject.put("opposite_user_name", opposite_user_name);
            jsonObject.put("opposite_user_gender", opposite_user_gender);

            SensorsDataAPI.sharedInstance().track("PrivateChat", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 充值点击
     */
    public static void trackRechargeClick(boolean isFirstRecharge,
                                          int rechargeEntranceType,
                                          String orderId) {

        // The entrance code is mapped to its name before any JSON work; codes with no case of
        // their own, such as 2, get the default name from rechargeEntranceName.
        String rechargeEntrance = rechargeEntranceName(rechargeEntranceType);
        if (TextUtils.isEmpty(rechargeEntrance)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // is_first_recharge is sent as the string "true" or "false", not a JSON boolean;
            // is_recharge_success in trackRechargeResult is sent the same way.
            jsonObject.put("is_first_recharge", String.valueOf(isFirstRecharge));
            jsonObject.put("recharge_entrance", rechargeEntrance);
            jsonObject.put("order_id", orderId);
            SensorsDataAPI.sharedInstance().track("RechargeClick", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值结果
     */
    public static void trackRechargeResult(String launchUserId,
                                           String userName,
                                           int userSex,
                                           int rechargeEntranceType,
                                           String payMoney,
                                           String coinsAmount,
                                           String orderId,
                                           boolean isRechargeSuccess,
                                           String failReason,
                                           String rechargeWay) {

        // The entrance lookup runs outside the try, ahead of any property building.
        String rechargeEntrance = rechargeEntranceName(rechargeEntranceType);
        if (TextUtils.isEmpty(rechargeEntrance)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            // genderLabel turns 2 into 女 and any other value, including 0, into 男.
            jsonObject.put("user_gender", genderLabel(userSex));
            jsonObject.put("recharge_entrance", rechargeEntrance);
            jsonObject.put("recharge_amount", payMoney);
            // Amounts arrive as strings and are put unchanged, so recharge_amount and coin_num are
            // text values, not numbers.
            jsonObject.put("coin_num", coinsAmount);
            jsonObject.put("order_id", orderId);
            jsonObject.put("is_recharge_success", String.valueOf(isRechargeSuccess));
            // Put without the emptiness check that trackLoginSuccess and trackPrivateChat apply to
            // fail_reason.
            jsonObject.put("fail_reason", failReason);
            jsonObject.put("recharge_type", rechargeWay);
            SensorsDataAPI.sharedInstance().track("RechargeResult", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换为简约模式
     */
    public static void trackSwitchMinimalist(String launchUserId,
                                             String userName,
                                             int userSex) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("user_gender", genderLabel(userSex));
            SensorsDataAPI.sharedInstance().track("SwitchMinimalist", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否允许自动切换
     */
    public static void trackAllowSwitch(String launchUserId,
                                        String userName,
                                        int userSex,
                                        boolean operationType,
                                        int operationScenario) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("user_gender", genderLabel(userSex));
            // operation_type stays a raw boolean, while operation_scenario becomes 弹窗 for 1 and 设置
            // for any other value.
            jsonObject.put("operation_type", operationType);
            jsonObject.put("operation_scenario", operationScenarioLabel(operationScenario));
            SensorsDataAPI.sharedInstance().track("AllowSwitch", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 点击匹配
     */
    public static void trackClickMatch(String launchUserId,
                                       String userName,
                                       int userSex,
                                       int matchType,
                                       boolean isEnough,
                                       String failReason) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("user_gender", genderLabel(userSex));
            jsonObject.put("match_type", matchTypeLabel(matchType));
            // is_free is fixed to false on every call; no parameter feeds it.
            jsonObject.put("is_free", false);
            jsonObject.put("is_enough", isEnough);
            jsonObject.put("fail_reason", failReason);
            SensorsDataAPI.sharedInstance().track("ClickMatch", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消匹配
     */
    public static void trackCancelMatch(String launchUserId,
                                        String userName,
                                        int userSex,
                                        int matchType,
                                        int match_waiting_time) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("user_gender", genderLabel(userSex));
            // matchTypeLabel gives 语音 for 1 and 视频 for anything else, and match_waiting_time is
            // sent as passed, with no unit conversion here.
            jsonObject.put("match_type", matchTypeLabel(matchType));
            jsonObject.put("is_free", false);
            jsonObject.put("match_waiting_time", match_waiting_time);
            SensorsDataAPI.sharedInstance().track("CancelMatch", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 进入动态页面
     */
    public static void trackEnterDynamicPage(String launchUserId,
                                             String userName,
                                             int userSex,
                                             int user_grade,
                                             int grade_type,
                                             long statistics_browsing_time) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launchUserId);
            jsonObject.put("user_name", userName);
            jsonObject.put("user_gender", genderLabel(userSex));
            // formatGrade turns the numeric grade into Chinese, e.g. 12 becomes 一十二级; a negative
            // grade makes it throw, and the catch below then drops the event.
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            // The int cast applies to statistics_browsing_time before the division, and integer
            // division then drops the fraction, so 2999 ms gives 2 seconds.
            jsonObject.put("statistics_browsing_time", (int) statistics_browsing_time / 1000);
            SensorsDataAPI.sharedInstance().track("EnterDynamicPage", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 点击去发布
     */
    public static void trackClickToPublish(String launch_user_id,
                                           String user_name,
                                           int user_gender,
                                           int user_grade,
                                           int grade_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            // The same five-property user block (id, name, gender label, grade text, grade type
            // label) opens each page event below; only the extra fields and the event name differ.
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            SensorsDataAPI.sharedInstance().track("ClickToPublish", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 速配页面
     */
    public static void trackSpeedDatingPage(String launch_user_id,
                                            String user_name,
                                            int user_gender,
                                            int user_grade,
                                            int grade_type,
                                            long statistics_browsing_time) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            // 公式：停留时长（单位毫秒ms转s秒）
            jsonObject.put("statistics_browsing_time", (int) statistics_browsing_time / 1000);
            SensorsDataAPI.sharedInstance().track("SpeedDatingPage", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入个人中心
     */
    public static void trackEnterPersonalCenter(String launch_user_id,
                                                String user_name,
                                                int user_gender,
                                                int user_grade,
                                                int grade_type,
                                                int entry_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            // entryTypeName maps 1 to 6 to page names, e.g. 3 gives 速配页; 0, negatives and anything
            // above 6 give 其它.
            jsonObject.put("entry_type", entryTypeName(entry_type));
            SensorsDataAPI.sharedInstance().track("EnterPersonalCenter", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入消息列表页
     */
    public static void trackEnterMessageList(String launch_user_id,
                                             String user_name,
                                             int user_gender,
                                             int user_grade,
                                             int grade_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            SensorsDataAPI.sharedInstance().track("EnterMessageList", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入我的页面
     */
    public static void trackEnterMyPage(String launch_user_id,
                                        String user_name,
                                        int user_gender,
                                        int user_grade,
                                        int grade_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            SensorsDataAPI.sharedInstance().track("EnterMyPage", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 进入会员页
     */
    public static void trackEnterMemberPage(String launch_user_id,
                                            String user_name,
                                            int user_gender,
                                            int user_grade,
                                            int grade_type,
                                            long statistics_browsing_time) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            // 公式：停留时长（单位毫秒ms转s秒）
            jsonObject.put("statistics_browsing_time", (int) statistics_browsing_time / 1000);
            SensorsDataAPI.sharedInstance().track("EnterMemberPage", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 充值会员
     */
    public static void trackRechargeMember(String launch_user_id,
                                           String user_name,
                                           int user_gender,
                                           int user_grade,
                                           int grade_type,
                                           int open_type,
                                           long statistics_browsing_time) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            // open_type becomes 马上开通 for 1 and 立即续费 for any other value.
            jsonObject.put("open_type", openTypeLabel(open_type));
            // 公式：停留时长（单位毫秒ms转s秒）
            jsonObject.put("statistics_browsing_time", (int) statistics_browsing_time / 1000);
            SensorsDataAPI.sharedInstance().track("RechargeMember", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次充值弹窗
     */
    public static void trackFirstChargePopup(String launch_user_id,
                                             String user_name,
                                             int user_gender,
                                             int user_grade,
                                             int grade_type,
                                             String pop_up_location) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            // pop_up_location is passed through as the caller's string, unlike the coded integers
            // around it.
            jsonObject.put("pop_up_location", pop_up_location);
            SensorsDataAPI.sharedInstance().track("FirstChargePopup", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击心动
     */
    public static void trackClickToLike(String launch_user_id,
                                        String user_name,
                                        int user_gender,
                                        int user_grade,
                                        int grade_type,
                                        String opposite_user_id,
                                        String opposite_user_name,
                                        String opposite_user_gender) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            // The opposite user's gender is taken as a ready-made string, so it does not go
            // through genderLabel.
            jsonObject.put("opposite_user_id", opposite_user_id);
            jsonObject.put("opposite_user_name", opposite_user_name);
            jsonObject.put("opposite_user_gender", opposite_user_gender);
            SensorsDataAPI.sharedInstance().track("ClickToLike", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发布成功
     */
    public static void trackPublishedSuccessfully(String launch_user_id,
                                                  String user_name,
                                                  int user_gender,
                                                  int user_grade,
                                                  int grade_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launch_user_id", launch_user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_gender", genderLabel(user_gender));
            jsonObject.put("user_grade", formatGrade(user_grade));
            jsonObject.put("grade_type", gradeTypeLabel(grade_type));
            SensorsDataAPI.sharedInstance().track("PublishedSuccessfully", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转化汉字
     */
    public static String formatGrade(int level) {
        // Zero needs its own case: in the loop, a lone "0" would take the zero branch at i = 0 and
        // read val[-1].
        if (level == 0) {
            return "零级";
        } else {
            // Works on the decimal digits from most to least significant; e.g. level 105 gives val
            // = ['1','0','5'] and L = 3.
            char[] val = String.valueOf(level).toCharArray();
            int L = val.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < L; i++) {
                // Parses one digit character; for a negative level the first character is '-', so
                // this throws NumberFormatException.
                int num = Integer.valueOf(String.valueOf(val[i]));
                boolean isZero = num == 0;   //判断当前位是否为零
                // The position from the right picks the suffix: in 105 the leading 1 gets
                // unitNames[2] = 百, giving 一百.
                String unit = unitNames[(L - 1) - i];  //位对应的单位
                // A run of zero digits adds a single 零 only when a non-zero digit follows it. For
                // example, 105 becomes 一百零五 and 20000 becomes 二万. Because a positive number never
                // starts with 0, this branch is never reached at i = 0.
                if (isZero) {  // 当前位为零时仅在后面仍有非零位时输出一个零
                    // Looks at the previous digit so only the first zero in a run can emit 零; in
                    // 1001 the zero at i = 1 emits it, and the zero at i = 2 sees '0' and adds
                    // nothing, giving 一千零一级.
                    char c = val[i - 1];
                    // The slice is every digit after this one, and stripping its zeros leaves text
                    // only if a non-zero digit follows; so 10 yields 一十级 with no trailing 零.
                    if (c != '0' && new String(val, i + 1, L - i - 1).replace("0", "").length() > 0) {
                        sb.append(digitChars[0]);
                    }
                } else {  //如果当前位不是零，那么久得到当前的对应汉字。
                    // A non-zero digit appends its numeral and then its place suffix, e.g. 3 in
                    // the hundreds place adds 三百.
                    sb.append(digitChars[num]).append(unit);
                }
            }
            // Every result ends in 级, the same as the zero case above.
            return sb.toString() + "级";
        }
    }

    /**
     * 返回男女
     */
    public static String genderLabel(int sex) {
        // Only 2 maps to 女; 1, 0, negative and unknown codes all give 男.
        return sex == 2 ? "女" : "男";
    }

    /**
     * 返回是否为弹窗操作还是设置中的操作
     */
    public static String operationScenarioLabel(int operation) {
        // 1 gives 弹窗; every other value, including 0, gives 设置.
        return operation == 1 ? "弹窗" : "设置";
    }

    /**
     * 1：语音，其它：视频
     *
     * @return 返回是否为语音匹配还是视频匹配
     */
    public static String matchTypeLabel(int type) {
        return type == 1 ? "语音" : "视频";
    }

    /**
     * 返回充值入口名字
     */
    public static String rechargeEntranceName(int type) {
        // Codes 1 and 3 through 13 each have a name; 2, 0, negatives and anything above 13 fall to
        // the default 我的花花.
        switch (type) {
            case 3:
                return "礼物盒";
            case 8:
                return "首页拨号";
            case 9:
                return "回看拨号";
            case 6:
                return "通话中";
            case 7:
                return "喜欢";
            case 10:
                return "充值会员";
            case 4:
                return "私聊发消息";
            case 13:
                return "破冰";
            case 1:
                return "活动";
            case 5:
                return "私聊拨号";
            case 12:
                return "速配";
            case 11:
                return "用户详情页";
            default:
                return "我的花花";

        }
    }

    /**
     * 返回进入个人中心入口
     */
    public static String entryTypeName(int type) {
        switch (type) {
            case 1:
                return "首页";
            case 2:
                return "动态页";
            case 3:
                return "速配页";
            case 4:
                return "消息列表页";
            case 5:
                return "我的页面";
            case 6:
                return "私信页";
            default:
                return "其它";
        }
    }


    /**
     * 返回等级类型
     */
    public static String gradeTypeLabel(int type) {
        // 2 gives 魅力等级; any other type gives 财富等级.
        return type == 2 ? "魅力等级" : "财富等级";
    }

    /**
     * 返回开通类型
     */
    private static String openTypeLabel(int type) {
        // Called only from trackRechargeMember.
        return type == 1 ? "马上开通" : "立即续费";
    }
}
