/*
 * Collects blacklist and report parameters through chained setters and turns them into
 * BlacklistApi calls that return Observables. Numeric inputs (page, size, type, reason) are stored
 * as decimal strings. The keyword field is shared: setKeyword, setUid and setTargetUid all write
 * it, so whichever ran last supplies the user sent by submit, unblock and report. The methods
 * after the separator take their token from accessToken(), which prefers the inherited url over
 * the setToken value.
 */
package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.BlacklistApi;
import com.calvevik.date.main.http.user.model.BlackList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class BlacklistRequest extends ApiConfig {

    private final BlacklistApi api;

    private String token;

    private String page;
    private String size;

    private String type;

    private String keyword;
    private String reason;

    public BlacklistRequest(BlacklistApi api) {
        this.api = api;
    }

    public BlacklistRequest setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Stored as text, so setPage(2) keeps "2". Page and size that are never set stay null and are
     * passed as null.
     */
    public BlacklistRequest setPage(int page) {
        this.page = String.valueOf(page);
        return this;
    }

    public BlacklistRequest setSize(int size) {
        this.size = String.valueOf(size);
        return this;
    }

    public BlacklistRequest setType(int type) {
        this.type = String.valueOf(type);
        return this;
    }

    public BlacklistRequest setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public Observable<HttpResp> fetch() {
        return api.destroyAccount(url, token);
    }

    public Observable<HttpResp<BlackList>> fetchBlacklist() {
        return api.getBlacklist(url, page, size);
    }

    public Observable<HttpResp> submit() {
        return api.setBlacklistStatus(url, type, keyword);
    }

    // ---- builder names used by UserRepository ----

    /** The user to take off (or put on) the blacklist. */
    public BlacklistRequest setUid(String uid) {
        // Overwrites keyword, so a later setKeyword or setTargetUid replaces this user.
        this.keyword = uid;
        return this;
    }

    /** The user to report. */
    public BlacklistRequest setTargetUid(String uid) {
        return setUid(uid);
    }

    /** Report reason id. */
    public BlacklistRequest setReason(int reason) {
        this.reason = String.valueOf(reason);
        return this;
    }

    public BlacklistRequest setPageSize(int size) {
        return setSize(size);
    }

    public Observable<HttpResp<BlackList>> fetchBlackList() {
        // Unlike fetchBlacklist, which passes url as it is, this falls back to the setToken value
        // when url is null.
        return api.getBlacklist(accessToken(), page, size);
    }

    private String accessToken() {
        return url != null ? url : token;
    }

    /** Takes the user set with setUid off the blacklist (status 0). */
    public Observable<HttpResp> unblock() {
        // The status is fixed at "0", whereas submit sends the type chosen with setType.
        return api.setBlacklistStatus(accessToken(), "0", keyword);
    }

    /** Reports the user set with setTargetUid for the reason set. */
    public Observable<HttpResp> report() {
        // keyword carries the user from setTargetUid, and reason stays null unless setReason was
        // called.
        return api.reportUser(accessToken(), keyword, reason);
    }
}
