/*
 * Holds the hot background-music list in one shared LiveData and wraps the music HTTP endpoints.
 * getHotMusic shows the list saved under "hot_music" at once, then requests page 1 with 10 items.
 * A non-empty reply replaces the saved JSON and is converted into MusicInfo items with parsed
 * durations and local file names. The other methods only build a MusicRequest and return its
 * Observable for the caller to subscribe to. ensureApi must run before each request so the service
 * matches the current API client.
 */
package com.calvevik.date.business.music;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.StorageUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseRetrofitClient;
import com.calvevik.date.main.http.music.model.CategoryItem;
import com.calvevik.date.main.http.music.model.MusicData;
import com.calvevik.date.main.http.music.request.MusicRequest;
import com.calvevik.date.main.http.music.service.MusicService;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.ugckit.module.record.MusicInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HotMusicRepository {

    /**
     * Shared by all callers. Once it holds any list, even an empty one, getHotMusic does not fetch
     * again until clearHotMusic sets it to null.
     */
    private MutableLiveData<List<MusicInfo>> hotMusicLiveData;
    private MusicService musicApi;
    private BaseRetrofitClient musicClient;
    /**
     * Plain holder for the track the caller picks; nothing in this class reads it.
     */
    private MusicInfo currentMusic;

    private HotMusicRepository() {
        hotMusicLiveData = new MutableLiveData<>();
    }

    public void setCurrentMusic(MusicInfo currentMusic) {
        this.currentMusic = currentMusic;
    }

    public MusicInfo getCurrentMusic() {
        return currentMusic;
    }

    public static HotMusicRepository getInstance() {
        return RepositoryHolder.INSTANCE;
    }

    public void clearHotMusic() {
        hotMusicLiveData.setValue(null);
    }

    @SuppressLint("CheckResult")
    public LiveData<List<MusicInfo>> getHotMusic(String uid) {

        MutableLiveData<List<MusicInfo>> liveData = hotMusicLiveData;
        if (liveData.getValue() != null) {
            return liveData;
        }

        // requestHotMusic runs here, on the calling thread, while the Single is being built. The
        // saved list is posted before the network call starts. A failed call sets the value to
        // null, so the next getHotMusic call tries again.
        Single.fromObservable(requestHotMusic(liveData, uid))
                .map(this::parseHotMusicResponse)
                .compose(new ResponseTransformer<>())
                .subscribe(liveData::setValue, throwable -> resetLiveData(liveData, throwable));
        return liveData;
    }

    /**
     * A failed response, a null info or an empty list gives an empty list and leaves the saved
     * JSON unchanged. A non-empty list overwrites "hot_music" before it is converted.
     */
    private List parseHotMusicResponse(HttpResp resp) throws Exception {
        if (resp.isSuccessful() && null != resp.getInfo()) {
            ResultList<MusicData> resultList = ((ResultList) resp.getInfo());
            List<MusicData> musicList = resultList.getList();
            if (null != musicList && musicList.size() > 0) {
                String json = JsonUtils.toJson(musicList);
                CacheManager.getInstance().getCache().put("hot_music", json);
                return convertToMusic(musicList);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Clearing the value marks the data as not loaded, so the next getHotMusic call requests it
     * again.
     */
    private static void resetLiveData(MutableLiveData mutableLiveData, Throwable throwable) throws Exception {
        mutableLiveData.setValue(null);
    }

    /**
     * Every item is tagged "music_rec". Its local directory is the app's "music" storage
     * directory, and its file name is the last URL segment.
     */
    public List<MusicInfo> convertToMusic(List<MusicData> baseMusics) {
        List<MusicInfo> musicList = new ArrayList<>(baseMusics.size());
        int count = baseMusics.size();
        for (int i = 0; i < count; i++) {
            MusicData baseMusic = baseMusics.get(i);
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.name = baseMusic.name;
            musicInfo.url = baseMusic.url;
            musicInfo.coverUrl = baseMusic.icon;
            musicInfo.id = baseMusic.id;
            musicInfo.durationText = baseMusic.duration;
            musicInfo.artist = baseMusic.author;
            musicInfo.categoryId = baseMusic.category_id;
            musicInfo.hasFavor = baseMusic.has_favor;
            musicInfo.type = "music_rec";
            // duration and endTime hold the same millisecond value parsed from duration.
            musicInfo.duration = parseDurationMillis(baseMusic.duration);
            musicInfo.endTime = musicInfo.duration;
            musicInfo.fileName = getFileName(musicInfo.url);
            musicInfo.localDir = getMusicDirectory();
            musicList.add(musicInfo);
        }
        return musicList;
    }

    /**
     * Expects "hh:mm:ss". An empty value, or one with no colon, gives 0. Fewer than three fields,
     * or a non-numeric field, throws.
     */
    public long parseDurationMillis(String duration) {
        long time = 0L;
        if (!TextUtils.isEmpty(duration) && duration.contains(":")) {
            String[] split = duration.split(":");
            int hour = Integer.parseInt(split[0]);
            int minute = Integer.parseInt(split[1]);
            int second = Integer.parseInt(split[2]);
            // Example: "01:02:03" gives (3600 + 120 + 3) * 1000 = 3,723,000 ms.
            time = ((hour * 60 * 60) + (minute * 60) + second) * 1000L;

        }
        return time;
    }

    public String getMusicDirectory() {
        return StorageUtils.getDirectory(BaseApplication.getInstance(), "music").getPath();
    }

    /**
     * Takes the text after the last "/": "a/b/song.mp3" gives "song.mp3". A path with no slash is
     * returned whole.
     */
    public String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }


    @SuppressLint("CheckResult")
    private Observable<HttpResp<ResultList<MusicData>>> requestHotMusic(MutableLiveData<List<MusicInfo>> liveData, String uid) {

        ensureApi();

        // The JSON saved by parseHotMusicResponse is shown first through postValue, so the list
        // appears before the network reply arrives.
        String json = CacheManager.getInstance().getCache().get("hot_music");
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<MusicData>>() {
            }.getType();
            List<MusicData> baseMusics = JsonUtils.fromJson(json, type);
            liveData.postValue(convertToMusic(baseMusics));
        }

        MusicRequest request = musicApi.newRequest();
        // Always the first page of 10 hot tracks for this uid.
        request.setLimit(10).setPage(1).setUid(uid);
        return request.fetchHots();
    }

    public Observable<HttpResp<ResultList<CategoryItem>>> getCategoryList(String uid, int page, int limit) {
        ensureApi();
        MusicRequest request = musicApi.newRequest();
        request.setLimit(limit).setPage(page).setUid(uid);
        return request.fetchCategories();
    }

    public Observable<HttpResp<ResultList<MusicData>>> searchMusic(String keys, String uid, int page, int limit) {
        ensureApi();
        MusicRequest request = musicApi.newRequest();
        request.setLimit(limit).setKeys(keys).setPage(page).setUid(uid);
        return request.searchMusic();
    }


    public Observable<HttpResp> setFavorite(boolean isFavor, String id, String uid) {
        ensureApi();
        MusicRequest request = musicApi.newRequest();
        // The status sent is "1" to mark a favorite and "0" to clear it.
        request.setBgmId(id).setStatus(isFavor ? "1" : "0").setUid(uid);
        return request.setFavor();
    }

    public Observable<HttpResp<ResultList<MusicData>>> getMusicList(String uid, int page, int limit) {
        ensureApi();
        MusicRequest request = musicApi.newRequest();
        request.setLimit(limit).setPage(page).setUid(uid);
        return request.fetchHots();
    }

    /**
     * Sends the request through fetchFavors with the given page and limit.
     */
    public Observable<HttpResp<ResultList<MusicData>>> getRecentMusic(String uid, int page, int limit) {
        ensureApi();
        MusicRequest request = musicApi.newRequest();
        request.setLimit(limit).setPage(page).setUid(uid);
        return request.fetchFavors();
    }

    public Observable<HttpResp<ResultList<MusicData>>> getMusicByCategory(String cateId, String uid, int page, int limit) {
        ensureApi();
        MusicRequest request = musicApi.newRequest();
        request.setLimit(limit).setCateId(cateId).setPage(page).setUid(uid);
        return request.fetchMusicList();
    }


    private void ensureApi() {
        // A new API host (ApiUrls.setHost) gives a new client; the service is made anew on it.
        if (musicApi == null || musicClient != ApiClient.getInstance()) {
            musicClient = ApiClient.getInstance();
            musicApi = new MusicService();
        }
    }


    private static final class RepositoryHolder {
        static final HotMusicRepository INSTANCE = new HotMusicRepository();
    }
}
