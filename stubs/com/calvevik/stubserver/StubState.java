// Stand-in API server (stand-in for the app's HTTP API host): the in-memory state every handler answers from.
package com.calvevik.stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Users, sessions, sms codes, sign tokens, devices, global config, ads, upgrade versions, activities,
 * sign-in rewards, first-recharge offer and calls. Handlers run one at a time (the router locks this).
 * Tests reach it through {@link StubServer#state()}.
 */
public class StubState {

    public static final long SMS_TTL_MS = 5 * 60 * 1000L;
    public static final long SMS_RESEND_MS = 60 * 1000L;
    public static final long SIGN_TTL_MS = 10 * 60 * 1000L;

    /** One account. sex: 1 man, 2 woman, 0 not chosen. */
    public static class User {
        public String id;
        public String uniqueId;
        public String phone;
        public String areaCode = "86";
        public int sex;
        public String nickname = "";
        public String avatar = "";
        public int birthYear;
        public String province = "";
        public String city = "";
        public String cityCode = "";
        public String slogan = "";
        /** Own invite code that others may enter. */
        public String shareCode;
        public String invitedBy = "";
        public String wxOpenid = "";
        /** Google/Facebook account ("google_id"). */
        public String oauthId = "";
        public String imPassword;
        public String rtmToken;
        public boolean profileComplete;
        public boolean loginDisabled;
        public String disabledReason = "";
        public int coin;
        public boolean hasRecharge;
        public long createdAt;
        /** Days signed in, yyyy-MM-dd. */
        public final TreeSet<String> signedDays = new TreeSet<>();

        public int age(int year) {
            return birthYear <= 0 ? 0 : year - birthYear;
        }
    }

    public static class SmsCode {
        public final String phone;
        public final String code;
        public final long sentAt;

        SmsCode(String phone, String code, long sentAt) {
            this.phone = phone;
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** One call between two users (created by the call paths; answered by callDetailPath). */
    public static class Call {
        public int cid;
        public String callerId;
        public String calleeId;
        /** 1 voice, 2 video. */
        public int chatType;
        public int scene;
        public String channelName;
        public int status;
        public int price;
        public long createdAt;
    }

    /** A splash ad (bootIndexPath). type 1 image, 2 video; times in epoch ms. */
    public static class Ad {
        public int id;
        public int type;
        public String icon;
        public String url;
        public int sec;
        public long startTime;
        public long endTime;
    }

    /** An in-app activity popup (activityAdPath). Times in epoch seconds, like the server's. */
    public static class Activity {
        public int id;
        public String title;
        public String icon;
        public String url;
        /** 1 shows every time, else once a day. */
        public int rule;
        public int isDown;
        public long startTime;
        public long endTime;
    }

    /** A release of the app (upgradePath). type 3 forced each time, 2 silent, else once a day. */
    public static class Version {
        public int versionCode;
        public String version;
        public String desc;
        public int type;
        public String appUrl;
        public String size;
    }

    /** A day in the 7-day sign-in cycle. rewardType "2" coins, else a gift. */
    public static class SignReward {
        public String rewardType;
        public int coin;
        public String giftName;
        public String giftIcon;

        public SignReward(String rewardType, int coin, String giftName, String giftIcon) {
            this.rewardType = rewardType;
            this.coin = coin;
            this.giftName = giftName;
            this.giftIcon = giftIcon;
        }
    }

    private final Random random;
    private long clockOffset;
    private int nextUserId = 100001;
    private int nextUniqueId = 5000001;
    private int nextCid = 1;

    public final Map<String, User> users = new LinkedHashMap<>();
    /** access_token → user id. */
    public final Map<String, String> sessions = new HashMap<>();
    /** phone → last code sent. */
    public final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** sign_token → phone (after the sms code was checked). */
    public final Map<String, String> signTokens = new HashMap<>();
    public final Map<String, Long> signTokenTimes = new HashMap<>();
    /** WeChat bind sign → openid (a WeChat user with no phone yet). */
    public final Map<String, String> wxSigns = new HashMap<>();
    /** WeChat codes the WeChat side issued → openid; a code is used once. */
    public final Map<String, String> wxCodes = new HashMap<>();
    public final Set<String> usedWxCodes = new HashSet<>();
    /** temp_id → user id of an account whose profile is not complete. */
    public final Map<String, String> tempIds = new HashMap<>();
    /** Devices reported by authStartPath: device key → params. */
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    public final Map<Integer, Call> calls = new LinkedHashMap<>();
    public final List<Ad> ads = new ArrayList<>();
    public final List<Activity> activities = new ArrayList<>();
    public final List<Version> versions = new ArrayList<>();
    public final List<SignReward> signRewards = new ArrayList<>();
    /** Global config (/common/config/index) without its timestamp; tests may edit it. */
    public final JsonObject config;
    /** The first-recharge offer: type "" means none running. */
    public final JsonObject firstRecharge;
    /** Words the nickname generator joins. */
    public final List<String> nickAdjectives = new ArrayList<>();
    public final List<String> nickNouns = new ArrayList<>();
    /** Texts of the sms messages "sent": phone → text (what the SMS gateway would deliver). */
    public final Map<String, String> smsOutbox = new LinkedHashMap<>();

    /** State with the base data a server starts with (config, rewards, some members to meet). */
    public StubState() {
        this(new Random(), true);
    }

    public StubState(Random random, boolean withMembers) {
        this.random = random;
        config = StubSeed.globalConfig();
        firstRecharge = StubSeed.firstRecharge();
        StubSeed.signRewards(signRewards);
        StubSeed.nickWords(nickAdjectives, nickNouns);
        if (withMembers) {
            StubSeed.members(this);
        }
    }

    // ---- time ----

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server clock (tests: expire codes, pass a day). */
    public void advanceClock(long ms) {
        clockOffset += ms;
    }

    public String today() {
        return day(now());
    }

    public static String day(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return f.format(new Date(ms));
    }

    public int currentYear() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        return c.get(Calendar.YEAR);
    }

    // ---- users and sessions ----

    public User newUser(String phone, String areaCode) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.uniqueId = String.valueOf(nextUniqueId++);
        u.phone = phone;
        u.areaCode = areaCode == null || areaCode.isEmpty() ? "86" : areaCode;
        u.shareCode = newShareCode();
        u.imPassword = randomToken(16);
        u.rtmToken = randomToken(24);
        u.createdAt = now();
        users.put(u.id, u);
        return u;
    }

    /** A member with a complete profile (tests and seed data). */
    public synchronized User addMember(String nickname, int sex, int birthYear, String city) {
        User u = newUser("", "86");
        u.nickname = nickname;
        u.sex = sex;
        u.birthYear = birthYear;
        u.city = city;
        u.avatar = "";
        u.profileComplete = true;
        return u;
    }

    public User userByPhone(String phone, String areaCode) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        String ac = areaCode == null || areaCode.isEmpty() ? "86" : areaCode;
        for (User u : users.values()) {
            if (phone.equals(u.phone) && ac.equals(u.areaCode)) {
                return u;
            }
        }
        return null;
    }

    public User userByOpenid(String openid) {
        for (User u : users.values()) {
            if (!openid.isEmpty() && openid.equals(u.wxOpenid)) {
                return u;
            }
        }
        return null;
    }

    public User userByOauth(String key) {
        for (User u : users.values()) {
            if (key.equals(u.oauthId)) {
                return u;
            }
        }
        return null;
    }

    public User userByShareCode(String code) {
        for (User u : users.values()) {
            if (code.equalsIgnoreCase(u.shareCode)) {
                return u;
            }
        }
        return null;
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user of an access token, or null. */
    public synchronized User userByToken(String token) {
        return token == null || token.isEmpty() ? null : users.get(sessions.get(token));
    }

    /** Opens a session; earlier sessions of that user end (one device at a time). */
    public String login(User u) {
        Iterator<Map.Entry<String, String>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (u.id.equals(it.next().getValue())) {
                it.remove();
            }
        }
        String token = randomToken(32);
        sessions.put(token, u.id);
        return token;
    }

    public String tempIdOf(User u) {
        for (Map.Entry<String, String> e : tempIds.entrySet()) {
            if (e.getValue().equals(u.id)) {
                return e.getKey();
            }
        }
        String t = "t" + randomToken(15);
        tempIds.put(t, u.id);
        return t;
    }

    // ---- sms ----

    /** Issues a 5-digit code (the app's code field takes 5). */
    public SmsCode sendSms(String phone, String areaCode) {
        String code = String.format(Locale.US, "%05d", random.nextInt(100000));
        SmsCode s = new SmsCode(key(phone, areaCode), code, now());
        smsCodes.put(s.phone, s);
        smsOutbox.put(s.phone, "【Calvevik】验证码 " + code + "，5分钟内有效。");
        return s;
    }

    /** The code last sent to the phone (86 area), or null: what the user reads off the SMS. */
    public String lastSmsCode(String phone) {
        return lastSmsCode(phone, "86");
    }

    public synchronized String lastSmsCode(String phone, String areaCode) {
        SmsCode s = smsCodes.get(key(phone, areaCode));
        return s == null ? null : s.code;
    }

    /** Checks and consumes a code. */
    public boolean checkSms(String phone, String areaCode, String code) {
        SmsCode s = smsCodes.get(key(phone, areaCode));
        if (s == null || now() - s.sentAt > SMS_TTL_MS || !s.code.equals(code)) {
            return false;
        }
        smsCodes.remove(s.phone);
        return true;
    }

    static String key(String phone, String areaCode) {
        return (areaCode == null || areaCode.isEmpty() ? "86" : areaCode) + "-" + phone;
    }

    public String newSignToken(String phone, String areaCode) {
        String t = randomToken(24);
        signTokens.put(t, key(phone, areaCode));
        signTokenTimes.put(t, now());
        return t;
    }

    /** "area-phone" of a live sign token, or null. */
    public String phoneOfSign(String signToken) {
        Long at = signTokenTimes.get(signToken);
        if (at == null || now() - at > SIGN_TTL_MS) {
            return null;
        }
        return signTokens.get(signToken);
    }

    public void dropSign(String signToken) {
        signTokens.remove(signToken);
        signTokenTimes.remove(signToken);
    }

    // ---- WeChat ----

    /** What the WeChat side does when the user authorises: a one-time code for that openid. */
    public synchronized String issueWxCode(String openid) {
        String code = randomToken(20);
        wxCodes.put(code, openid);
        return code;
    }

    // ---- calls ----

    public synchronized Call createCall(String callerId, String calleeId, int chatType, int scene) {
        Call c = new Call();
        c.cid = nextCid++;
        c.callerId = callerId;
        c.calleeId = calleeId;
        c.chatType = chatType;
        c.scene = scene;
        c.channelName = "call_" + c.cid + "_" + callerId + "_" + calleeId;
        c.createdAt = now();
        calls.put(c.cid, c);
        return c;
    }

    // ---- helpers ----

    public String randomToken(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    private String newShareCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder(6);
            for (int i = 0; i < 6; i++) {
                b.append(chars.charAt(random.nextInt(chars.length())));
            }
            if (userByShareCode(b.toString()) == null) {
                return b.toString();
            }
        }
    }

    /**
     * The IM password as the app receives it: AES/ECB/PKCS5 with the key of the setting
     * calvevik.im.token.key (the one the app decrypts with), Base64; without a key, only Base64.
     */
    public static String imToken(String password) {
        String key = System.getProperty("calvevik.im.token.key", "");
        if (key.isEmpty()) {
            return base64(password);
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    static JsonArray intRange(int from, int to) {
        JsonArray a = new JsonArray();
        for (int i = from; i <= to; i++) {
            a.add(i);
        }
        return a;
    }
}
