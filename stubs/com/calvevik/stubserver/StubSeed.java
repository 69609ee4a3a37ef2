// Stand-in API server (stand-in for the app's HTTP API host): the base data a fresh server holds (config tables, rewards, members).
package com.calvevik.stubserver;

import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Builds the initial state; the handlers only read and change it. */
final class StubSeed {

    private StubSeed() {
    }

    static JsonObject globalConfig() {
        JsonObject c = new JsonObject();
        c.addProperty("domain", "");

        JsonObject height = new JsonObject();
        height.addProperty("default", 170);
        height.add("range", StubState.intRange(140, 210));
        height.add("default_range", pair(160, 180));
        c.add("height", height);

        JsonObject birth = new JsonObject();
        birth.add("range", StubState.intRange(1960, 2006));
        birth.addProperty("default", 1995);
        c.add("birth_year", birth);

        JsonObject age = new JsonObject();
        age.add("range", StubState.intRange(18, 65));
        age.add("default_range", pair(20, 35));
        c.add("age", age);

        JsonObject salary = new JsonObject();
        salary.add("range", idText("3000以下", "3000-5000", "5000-8000", "8000-12000", "12000-20000", "20000以上"));
        salary.addProperty("default", 3);
        c.add("salary", salary);

        JsonObject minSalary = new JsonObject();
        minSalary.add("range", ints(0, 3000, 5000, 8000, 12000, 20000));
        minSalary.addProperty("default", 0);
        c.add("min_salary", minSalary);

        JsonObject education = new JsonObject();
        education.add("range", idText("高中及以下", "中专", "大专", "本科", "硕士", "博士"));
        education.addProperty("default", 4);
        c.add("education", education);

        JsonObject marriage = new JsonObject();
        marriage.add("range", idText("未婚", "离异", "丧偶"));
        marriage.addProperty("default", 1);
        marriage.addProperty("emoji/default", 1);
        c.add("marriage", marriage);

        JsonArray city = new JsonArray();
        city.add(area("110000", "北京", "110100", "北京市"));
        city.add(area("310000", "上海", "310100", "上海市"));
        city.add(area("440000", "广东", "440100", "广州市", "440300", "深圳市"));
        city.add(area("330000", "浙江", "330100", "杭州市", "330200", "宁波市"));
        city.add(area("510000", "四川", "510100", "成都市"));
        c.add("city", city);

        JsonArray job = new JsonArray();
        job.add(job(1, "IT/互联网", 101, "工程师", 102, "产品经理", 103, "设计师"));
        job.add(job(2, "金融", 201, "银行职员", 202, "投资顾问"));
        job.add(job(3, "教育", 301, "教师", 302, "培训师"));
        job.add(job(4, "医疗", 401, "医生", 402, "护士"));
        c.add("job", job);

        JsonObject live = new JsonObject();
        live.add("live_call_fee", ints(0, 10, 20, 50));
        live.add("live_private_fee", ints(0, 20, 50, 100));
        c.add("live_setting", live);

        JsonObject withdraw = new JsonObject();
        withdraw.addProperty("withdraw_rude", "每日可提现3次");
        withdraw.addProperty("withdraw_price_min", "10");
        withdraw.addProperty("withdraw_price_max", "5000");
        withdraw.addProperty("withdraw_price_first_min", "1");
        withdraw.addProperty("withdraw_times_in_day", "3");
        withdraw.addProperty("withdraw_rate", "0.1");
        withdraw.addProperty("withdraw_price_to_manual", "2000");
        c.add("withdraw", withdraw);

        JsonObject rp = new JsonObject();
        rp.addProperty("rp_coin", 100);
        rp.addProperty("text", "恭喜发财");
        rp.addProperty("rp_num_min", 1);
        rp.addProperty("rp_num_max", 20);
        rp.addProperty("rp_coin_min", 10);
        rp.addProperty("rp_coin_max", 10000);
        c.add("rp", rp);

        c.addProperty("is_first_recharge", "1");
        c.addProperty("is_custom_charge", 0);
        c.addProperty("ac_recharge_banner", false);
        c.addProperty("gift_vote_url", "");
        return c;
    }

    static JsonObject firstRecharge() {
        JsonObject f = new JsonObject();
        f.addProperty("type", "1");
        f.addProperty("money", "6");
        f.addProperty("send_money", "6");
        f.addProperty("flower", "60");
        f.add("gift_one", gift("玫瑰", "", "1"));
        f.add("gift_two", gift("爱心", "", "1"));
        return f;
    }

    static void signRewards(List<StubState.SignReward> into) {
        into.add(new StubState.SignReward("2", 10, "", ""));
        into.add(new StubState.SignReward("2", 20, "", ""));
        into.add(new StubState.SignReward("1", 0, "玫瑰", ""));
        into.add(new StubState.SignReward("2", 30, "", ""));
        into.add(new StubState.SignReward("2", 40, "", ""));
        into.add(new StubState.SignReward("1", 0, "爱心", ""));
        into.add(new StubState.SignReward("2", 100, "", ""));
    }

    static void nickWords(List<String> adjectives, List<String> nouns) {
        adjectives.addAll(Arrays.asList("快乐的", "安静的", "勇敢的", "温柔的", "可爱的", "阳光的", "自由的", "淡定的",
                "迷路的", "爱笑的", "追风的", "慵懒的"));
        nouns.addAll(Arrays.asList("小猫", "海豚", "向日葵", "月亮", "星星", "橘子", "白云", "小鹿", "鲸鱼", "柠檬",
                "蒲公英", "松鼠"));
    }

    /** A few members with complete profiles, so lists have people in them. */
    static void members(StubState s) {
        s.addMember("晚风", 2, 1998, "北京市");
        s.addMember("小鹿乱撞", 2, 1996, "上海市");
        s.addMember("橘子汽水", 2, 2000, "广州市");
        s.addMember("月亮不睡", 2, 1997, "杭州市");
        s.addMember("云朵", 2, 1999, "成都市");
        s.addMember("栀子", 2, 1995, "深圳市");
        s.addMember("山川", 1, 1994, "北京市");
        s.addMember("远行者", 1, 1993, "上海市");
        s.addMember("老街", 1, 1996, "杭州市");
        s.addMember("青柠", 1, 1998, "成都市");
        s.addMember("晨跑", 1, 1992, "广州市");
        s.addMember("拾光", 1, 1997, "宁波市");
    }

    private static JsonArray pair(int a, int b) {
        return ints(a, b);
    }

    private static JsonArray ints(int... v) {
        JsonArray a = new JsonArray();
        for (int i : v) {
            a.add(i);
        }
        return a;
    }

    private static JsonArray idText(String... texts) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < texts.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i + 1);
            o.addProperty("text", texts[i]);
            a.add(o);
        }
        return a;
    }

    private static JsonObject area(String code, String name, String... items) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", name);
        JsonArray a = new JsonArray();
        for (int i = 0; i + 1 < items.length; i += 2) {
            JsonObject it = new JsonObject();
            it.addProperty("code", items[i]);
            it.addProperty("name", items[i + 1]);
            a.add(it);
        }
        o.add("items", a);
        return o;
    }

    private static JsonObject job(int id, String name, Object... items) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        JsonArray a = new JsonArray();
        for (int i = 0; i + 1 < items.length; i += 2) {
            JsonObject it = new JsonObject();
            it.addProperty("id", (Integer) items[i]);
            it.addProperty("name", (String) items[i + 1]);
            a.add(it);
        }
        o.add("items", a);
        return o;
    }

    private static JsonObject gift(String name, String icon, String num) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("icon", icon);
        g.addProperty("num", num);
        return g;
    }
}
