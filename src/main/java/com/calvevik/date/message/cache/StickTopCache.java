/*
 * Keeps in-memory sets of session keys for sessions pinned to the top and for sessions marked
 * blocked, so list code can ask about a contact without querying the IM SDK each time. Each key
 * comes from SessionKeyUtils.buildKey(type, id). Writers add or remove keys. Readers accept a
 * RecentContact, a RecentContactBean or a raw id and type, reject a missing id or type, and then
 * check set membership. The pinned set is seeded once from a blocking SDK query when the class is
 * first used; the blocked set starts empty and changes only through setBlocked. Writes are
 * synchronized on the class.
 */
package com.calvevik.date.message.cache;

import android.text.TextUtils;

import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.message.session.SessionKeyUtils;
import com.calvevik.date.message.util.ListUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickTopCache {

    /**
     * Holds keys built by SessionKeyUtils.buildKey rather than raw ids; getStickTopIds strips them
     * back to ids.
     */
    private static final Set<String> stickTopKeys = new HashSet<>();
    private final static Set<String> blockedKeys = new HashSet<>();

    static {
        // Runs once, when the class is first initialized, and blocks the calling thread until the
        // SDK returns the pinned sessions; a null or empty result leaves the set empty.
        List<StickTopSessionInfo> list = NIMClient.getService(MsgService.class).queryStickTopSessionBlock();
        setStickTopSessions(list, true);
    }

    /**
     * Applies the same flag to every session in the list: true adds each key, false removes it.
     * Null entries are skipped, and a list that ListUtils.isEmpty reports as empty does nothing.
     */
    public static synchronized void setStickTopSessions(List<StickTopSessionInfo> list, boolean isStickTop) {
        if (ListUtils.isEmpty(list)) {
            return;
        }
        for (StickTopSessionInfo info : list) {
            if (info == null)
                continue;

            StickTopCache.setStickTop(info.getSessionId(), info.getSessionType(), isStickTop);
        }
    }

    public static synchronized void setStickTop(String id, SessionTypeEnum type, boolean isStickTop) {
        String key = SessionKeyUtils.buildKey(type, id);
        // When buildKey yields an empty or null key the call does nothing, so no empty entry ever
        // enters the set.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (isStickTop) {
            StickTopCache.stickTopKeys.add(key);
        } else {
            StickTopCache.stickTopKeys.remove(key);
        }
    }

    /**
     * Mirrors setStickTop for the blocked set; removing a key that is absent leaves the set
     * unchanged.
     */
    public static synchronized void setBlocked(String id, SessionTypeEnum type, boolean isBlocked) {
        String key = SessionKeyUtils.buildKey(type, id);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (isBlocked) {
            StickTopCache.blockedKeys.add(key);
        } else {
            StickTopCache.blockedKeys.remove(key);
        }
    }

    /**
     * A null contact, an empty contact id or a null session type each answer false before any key
     * is built; otherwise the id/type overload decides.
     */
    public static boolean isStickTop(RecentContact recent) {
        if (recent == null) {
            return false;
        } else {
            String id = recent.getContactId();
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            SessionTypeEnum type = recent.getSessionType();
            if (type == null) {
                return false;
            }
            return StickTopCache.isStickTop(id, type);
        }
    }

    /**
     * Same checks as the RecentContact overload, read from the app's own bean.
     */
    public static boolean isStickTop(RecentContactBean bean) {
        if (bean == null) {
            return false;
        } else {
            String id = bean.getContactId();
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            SessionTypeEnum type = bean.getSessionType();
            if (type == null) {
                return false;
            }
            return StickTopCache.isStickTop(id, type);
        }
    }

    /**
     * Reads without the class lock that the setters take; an empty key answers false.
     */
    public static boolean isStickTop(String id, SessionTypeEnum type) {
        String key = SessionKeyUtils.buildKey(type, id);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return StickTopCache.stickTopKeys.contains(key);
    }

    /**
     * Same guard chain as isStickTop(RecentContact), checked against the blocked set instead.
     */
    public static boolean isBlocked(RecentContact recent) {
        if (recent == null) {
            return false;
        } else {
            String id = recent.getContactId();
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            SessionTypeEnum type = recent.getSessionType();
            if (type == null) {
                return false;
            }
            return StickTopCache.isBlocked(id, type);
        }
    }

    public static boolean isBlocked(RecentContactBean bean) {
        if (bean == null) {
            return false;
        } else {
            String id = bean.getContactId();
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            SessionTypeEnum type = bean.getSessionType();
            if (type == null) {
                return false;
            }
            return StickTopCache.isBlocked(id, type);
        }
    }

    public static boolean isBlocked(String id, SessionTypeEnum type) {
        String key = SessionKeyUtils.buildKey(type, id);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return StickTopCache.blockedKeys.contains(key);
    }

    /**
     * Returns a new set, so callers can change it without touching the cache. Each key loses
     * everything up to and including its first '|': a key such as 'p|42' gives '42', and a key
     * with no '|' is kept whole because indexOf returns -1 and substring(0) is the full string.
     * Two fixed ids are then added every time, even when nothing is pinned.
     */
    public static Set<String> getStickTopIds() {
        Set<String> list = new HashSet<>();
        for (String key : stickTopKeys) {
            list.add(key.substring(key.indexOf("|") + 1));
        }
        list.add("tdate");
        list.add("telmv");
        return list;
    }
}
