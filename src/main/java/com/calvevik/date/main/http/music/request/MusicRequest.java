/*
 * Builds the music-library calls. Callers chain setters for paging, category, search and favourite
 * fields, then one fetch method passes them to MusicApi, with the inherited url as the access
 * token. Fields stay on the instance, so page and limit set once are reused by every list call
 * until they are changed.
 */
package com.calvevik.date.main.http.music.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.music.api.MusicApi;
import com.calvevik.date.main.http.music.model.CategoryItem;
import com.calvevik.date.main.http.music.model.MusicData;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

/**
 * <pre>
 *     desc   : Music API
 * </pre>
 */
public class MusicRequest extends ApiConfig {

    private final MusicApi musicApi;

    private String page; // 当前页
    private String limit; // 每页获取个数
    private String cateId; // 分类ID
    private String keys;
    private String bgmId;
    private String status;

    public MusicRequest(MusicApi musicApi) {
        this.musicApi = musicApi;
    }

    /**
     * Stores the number as its decimal text, so page 2 becomes "2"; until this is called, page is
     * null.
     */
    public MusicRequest setPage(int page) {
        this.page = String.valueOf(page);
        return this;
    }

    public MusicRequest setLimit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public MusicRequest setCateId(String cateId) {
        this.cateId = cateId;
        return this;
    }

    public MusicRequest setBgmId(String bgmId) {
        this.bgmId = bgmId;
        return this;
    }

    public MusicRequest setKeys(String keys) {
        this.keys = keys;
        return this;
    }

    public MusicRequest setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * Sends only the token, page and limit; cateId and keys play no part here.
     */
    public Observable<HttpResp<ResultList<MusicData>>> fetchHots() {
        return musicApi.fetchHots(url, page, limit);
    }

    public Observable<HttpResp<ResultList<MusicData>>> fetchMusicList() {
        return musicApi.fetchMusicList(url, cateId, page, limit);
    }

    public Observable<HttpResp<ResultList<MusicData>>> searchMusic() {
        return musicApi.searchMusic(url, keys, page, limit);
    }

    public Observable<HttpResp<ResultList<MusicData>>> fetchFavors() {
        return musicApi.fetchFavors(url, page, limit);
    }

    /**
     * Sends bgmId and status; page and limit are not part of this call.
     */
    public Observable<HttpResp> setFavor() {
        return musicApi.setFavor(url, bgmId, status);
    }

    /**
     * 获取分类列表
     */
    public Observable<HttpResp<ResultList<CategoryItem>>> fetchCategories() {
        return musicApi.fetchCategories(url, page, limit);
    }

    /** The caller's access token (sent as access_token). */
    public MusicRequest setUid(String token) {
        // Writes the token into the inherited url field, which each call here sends as
        // access_token.
        this.url = token;
        return this;
    }
}
