/*
 * Wraps the app's account-related server calls as LiveData for callers: profile and user info,
 * picture uploads, feedback and reports, wallet records, the block list, friends and identity
 * checks. Each public method builds a request from UserService2 or FeedbackApiProvider and turns
 * its Observable into a Single. That Single goes through ResponseTransformer and is subscribed
 * with two callbacks. The success callback unpacks HttpResp into the LiveData and toasts the
 * server message when the reply is not successful. The error callback publishes null, false or an
 * empty string and toasts a timeout or network message. Upload methods first call fetchSts, then
 * upload through the shared OssUploader singleton, and only then send the resulting URLs to the
 * server.
 */
package com.calvevik.date.business.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.cache.api.Cache2;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.http.feedback.api.FeedbackApiProvider;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.feedback.request.FeedbackRequest;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.model.BlackList;
import com.calvevik.date.main.http.user.model.BlackListItem;
import com.calvevik.date.main.http.user.model.ConsumeBean;
import com.calvevik.date.main.http.user.model.FriendBean;
import com.calvevik.date.main.http.user.model.FriendInfo;
import com.calvevik.date.main.http.user.model.RealIdentityInfo;
import com.calvevik.date.main.http.user.model.RechargeMenuBean;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.main.http.user.model.TransactionBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.request.AccountRequest;
import com.calvevik.date.main.http.user.request.BlacklistRequest;
import com.calvevik.date.main.http.user.request.BlockRequest;
import com.calvevik.date.main.http.user.request.FollowRequest;
import com.calvevik.date.main.http.user.request.FriendRequest;
import com.calvevik.date.main.http.user.request.IdentityRequest;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.http.user.request.ReportRequest;
import com.calvevik.date.main.http.user.request.SettingRequest;
import com.calvevik.date.main.http.user.request.UserInfoRequest;
import com.calvevik.date.main.http.user.request.WalletRequest;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.UploadPicModel;
import com.calvevik.date.tools.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-call state except the shared request factory. Each call creates and returns its own
 * LiveData, and the Disposable returned by subscribe is discarded. A caller therefore cannot
 * cancel a request, and must observe the returned LiveData to see its outcome.
 */
class UserRepository {

    /**
     * Shared factory for the user request builders. Each method asks it for a fresh builder
     * (profile(), wallet(), blacklist(), …) instead of reusing one, so settings from one call do
     * not carry over into the next. getUserReportTypes creates its own UserService2 instead.
     */
    private UserService2 userApi = new UserService2();

    /**
     * When lastData is true and a cached copy exists, the LiveData can receive two values: first
     * the cached UserInfo flagged cacheData, then the fresh server copy or null. Observers should
     * check cacheData to tell the cached value from the fresh one.
     */
    LiveData<UserInfo> getUserInfo(String userId, boolean lastData) {
        final SingleLiveData<UserInfo> liveData = new SingleLiveData<>();

        // requestUserInfo runs here, before subscription, so the cached value is posted right
        // away. The map step stores any successful reply in the cache before the callbacks run,
        // which means the next call with lastData gets this reply.
        Single.fromObservable(requestUserInfo(liveData, userId, lastData))
                .map(httpResp -> cacheUserInfo(userId, httpResp))
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> this.onUserInfoLoaded(liveData, httpResp),
                        e -> this.onUserInfoLoadFailed(liveData, e)
                );

        return liveData;
    }

    /**
     * Writes the reply's UserInfo into the shared cache as JSON, keyed by userId, which is the
     * same key requestUserInfo reads. A failed reply or a null info is passed through without
     * touching the cache, so an older cached copy stays in place.
     */
    private static HttpResp cacheUserInfo(String userId, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            UserInfo userInfo = (UserInfo) httpResp.getInfo();
            if (userInfo != null) {
                // The value is stored as a JSON string and read back with JsonUtils.fromJson, so
                // any UserInfo field that JsonUtils does not serialise is lost from the cached
                // copy.
                CacheManager.getInstance().getCache().put(userId, JsonUtils.toJson(userInfo));
            }

        }
        return httpResp;
    }

    /**
     * Only a successful reply with non-null info reaches the observer as data. Any other outcome
     * toasts the server message, if there is one, and publishes null. Observers treat null as
     * "load failed".
     */
    private void onUserInfoLoaded(SingleLiveData<UserInfo> liveData, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            UserInfo userInfo = (UserInfo) httpResp.getInfo();
            if (userInfo != null) {
                liveData.setValue(userInfo);
                return;
            }
        }
        // The toast comes before the null value is set, so observers reacting to null run after
        // the message is already queued.
        showMessage(httpResp.getMsg());
        liveData.setValue(null);
    }

    /**
     * A transport or parsing error also publishes null. After this the LiveData holds null even if
     * a cached copy was posted earlier.
     */
    private void onUserInfoLoadFailed(SingleLiveData<UserInfo> liveData, Throwable e) throws Exception {
        liveData.setValue(null);
        showNetworkError(e);
    }

    /**
     * Posts the cached user, then returns the network request. The userId doubles as the request
     * token here. An empty userId skips the cache but still sends the request.
     */
    private Observable<HttpResp<UserInfo>> requestUserInfo(SingleLiveData<UserInfo> result, String userId, boolean lastData) {
        if (!TextUtils.isEmpty(userId)) {
            Cache2 cache = CacheManager.getInstance().getCache();
            if (cache != null) {
                String json = cache.get(userId);
                // Both conditions must hold: a cache hit alone is ignored unless the caller asked
                // for lastData. An empty or missing string counts as a miss.
                if (!TextUtils.isEmpty(json) && lastData) {
                    UserInfo userInfo = JsonUtils.fromJson(json, UserInfo.class);
                    // 标记是缓存
                    userInfo.cacheData = true;
                    // postValue is used because this runs on the calling thread. LiveData delivers
                    // a posted value later on the main thread, whereas setValue is only allowed on
                    // the main thread.
                    result.postValue(userInfo);
                }
            }
        }
        // The request itself is always issued, even after a cache hit. The cached value is only an
        // early placeholder until the reply arrives.
        return ((UserInfoRequest) userApi
                .userInfo()
                .setToken(userId))
                .fetch();
    }

    /**
     * Publishes the UserInfo from the server's reply on success and null on any failure, with the
     * same rules as onUserInfoLoaded. Nothing is written to the user cache here, so getUserInfo
     * with lastData may still return the old copy until the next fetch.
     */
    LiveData<UserInfo> updateUserInfo(String userId, String avatar, String token) {
        final MutableLiveData<UserInfo> liveData = new MutableLiveData<>();

        // The avatar and token are always set. The target user id is optional and is only added
        // when non-empty, so an empty userId leaves the request without an explicit user id.
        UserInfoRequest request = (UserInfoRequest) userApi.userInfo().setAvatar(avatar).setToken(token);
        if (!TextUtils.isEmpty(userId)) {
            request.setUserId(userId);
        }
        Single.fromObservable(request.update())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> this.onUserInfoUpdated(liveData, httpResp),
                        e -> this.onUserInfoUpdateFailed(liveData, e)
                );

        return liveData;
    }

    /**
     * Same contract as onUserInfoLoaded: a non-null info on success, otherwise the server message
     * is toasted and null is published.
     */
    private void onUserInfoUpdated(MutableLiveData<UserInfo> liveData, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            UserInfo userInfo = (UserInfo) httpResp.getInfo();
            if (userInfo != null) {
                liveData.setValue(userInfo);
                return;
            }
        }
        showMessage(httpResp.getMsg());
        liveData.setValue(null);
    }

    private void onUserInfoUpdateFailed(MutableLiveData<UserInfo> liveData, Throwable e) throws Exception {
        liveData.setValue(null);
        showNetworkError(e);
    }

    /**
     * Sends the eight profile fields as given. No field is checked or skipped here, so null or
     * empty values go to ProfileRequest unchanged. The result goes through toBooleanLiveData, so
     * observers get true on success and false otherwise.
     */
    LiveData<Boolean> updateUserProfile(
            String token,
            String uid,
            String birthday,
            String hobby,
            String job,
            String sex,
            String nick,
            String email
    ) {
        ProfileRequest request = userApi
                .profile()
                .setUid(uid)
                .setBirthday(birthday)
                .setHobby(hobby)
                .setJob(job)
                .setSex(sex)
                .setEmail(email)
                .setNick(nick);

        // The token is set on the built request after the chained setters, because setToken is
        // called separately rather than in the chain.
        request.setToken(token);

        return toBooleanLiveData(request.updateProfile());
    }

    LiveData<Boolean> updateUserDetail(
            String token,
            String uid,
            String avatar,
            String interest,
            String birthday,
            String gender,
            String nickname,
            String hobby,
            String seek_type,
            String nick,
            String vector,
            String vector_id
    ) {
        // The arguments arrive in the caller's order: name, city, birth year, height, salary, job,
        // education, marriage, place code, hometown code, slogan (city has no field and is not sent).
        ProfileRequest request = userApi.profile();
        // Every argument after token is forwarded positionally to editDetail. Swapping or
        // inserting a parameter here changes which value the server receives in each position.
        request.setToken(token);
        return toBooleanLiveData(request.editDetail(uid, interest, birthday, gender, nickname, hobby, seek_type, nick, vector, vector_id));
    }

    /**
     * Publishes the full image URL (URL prefix plus OSS key) on success, and an empty string on
     * any failure. An empty string is the failure signal observers should check for.
     */
    LiveData<String> uploadAvatar(String uid, String filePath) {
        MutableLiveData<String> result = new MutableLiveData<>();

        // The OSS key is the image directory plus the file name taken from the local path. For
        // example, with an image directory "img/" and path "/sdcard/a.jpg", the key would be
        // "img/a.jpg" if getFileName returns the last path segment. Two files with the same name
        // map to the same key.
        String key = OssUtils.getImageDir() + OssUtils.getFileName(filePath);

        // Three steps in order: get STS credentials, upload the file synchronously inside
        // saveAvatarAfterSts, then tell the server the new avatar URL. A failure at any step ends
        // in onAvatarUploaded with an unsuccessful response, or in onAvatarUploadFailed.
        Single.fromObservable(fetchSts())
                .flatMap(((Function<HttpResp, SingleSource<HttpResp>>) httpResp -> saveAvatarAfterSts(key, filePath, uid, httpResp)))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) httpResp -> onAvatarUploaded(result, key, httpResp),
                        (Consumer<Throwable>) thr -> onAvatarUploadFailed(result, thr));

        return result;
    }

    /**
     * The STS model is cached before the OSS client is initialised, so a later fetchSts takes the
     * cached branch. Upload result 0 means success. Any other result, a null STS or an
     * unsuccessful STS reply falls through to an empty HttpResp.
     */
    private SingleSource saveAvatarAfterSts(String key, String filePath, String uid, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            StsModel sts = (StsModel) httpResp.getInfo();
            if (sts != null) {
                StsCache.getInstance().setCachedSts(sts);
                OssUploader.getInstance().initClient(sts);
                // uploadFile returns an int status and blocks until the upload finishes, so this
                // step holds its thread for the whole upload.
                int result = OssUploader.getInstance().uploadFile(key, filePath);
                if (result == 0) {
                    // The avatar URL sent to the server is built from the same prefix and key that
                    // onAvatarUploaded publishes, so the server and the observer see the same URL.
                    ProfileRequest request = userApi.profile().setAvatar(OssUtils.getUrlPrefix() + key);
                    request.setToken(uid);

                    return Single.fromObservable(request.updateDetail());
                }
            }
        }
        // A freshly constructed HttpResp stands for "upload did not happen". What observers see
        // then depends on how HttpResp.isSuccessful treats its default fields.
        return Single.just(new HttpResp());
    }

    /**
     * On success the URL is rebuilt from the key captured in uploadAvatar rather than read from
     * the server reply.
     */
    private void onAvatarUploaded(MutableLiveData<String> result, String key, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            result.setValue(OssUtils.getUrlPrefix() + key);
        } else {
            result.setValue("");
            showMessage(httpResp.getMsg());
        }
    }

    private void onAvatarUploadFailed(MutableLiveData<String> result, Throwable e) throws Exception {
        result.setValue("");
        showNetworkError(e);
    }

    /**
     * Works like uploadAvatar but keys the file under the photo directory. The same success (URL)
     * and failure (empty string) contract applies.
     */
    LiveData<String> uploadPhoto(String uid, String filePath) {
        MutableLiveData<String> result = new MutableLiveData<>();

        String key = OssUtils.getPhotoDir() + OssUtils.getFileName(filePath);

        Single.fromObservable(fetchSts())
                .flatMap(((Function<HttpResp, SingleSource<HttpResp>>) httpResp -> savePhotoAfterSts(key, filePath, uid, httpResp)))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) httpResp -> onPhotoUploaded(result, key, httpResp),
                        (Consumer<Throwable>) thr -> onPhotoUploadFailed(result, thr));

        return result;
    }

    /**
     * Caches the STS and uploads in the same way as saveAvatarAfterSts. After a successful upload,
     * the Single it returns comes from fetchSts, so the reply passed to onPhotoUploaded is that
     * STS response.
     */
    private SingleSource savePhotoAfterSts(String key, String filePath, String uid, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            StsModel sts = (StsModel) httpResp.getInfo();
            if (sts != null) {
                StsCache.getInstance().setCachedSts(sts);
                OssUploader.getInstance().initClient(sts);
                int result = OssUploader.getInstance().uploadFile(key, filePath);
                if (result == 0) {
                    ProfileRequest request = userApi.profile().setAvatar(OssUtils.getUrlPrefix() + key);
                    request.setToken(uid);
                    return Single.fromObservable(fetchSts());
                }
            }
        }
        return Single.just(new HttpResp());
    }

    /**
     * Publishes prefix plus key when the returned response counts as successful, otherwise an
     * empty string and the message toast.
     */
    private void onPhotoUploaded(MutableLiveData<String> result, String key, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            result.setValue(OssUtils.getUrlPrefix() + key);
        } else {
            result.setValue("");
            showMessage(httpResp.getMsg());
        }
    }

    private void onPhotoUploadFailed(MutableLiveData<String> result, Throwable e) throws Exception {
        result.setValue("");
        showNetworkError(e);
    }

    /**
     * Uploads several files and then registers the uploaded ones with the server in one request.
     * The published UploadPicModel carries the uploaded URLs and the success and fail counts. It
     * is null when the server call fails or errors.
     */
    LiveData<UploadPicModel> uploadPictures(String uid, List<String> filePaths) {
        MutableLiveData<UploadPicModel> result = new MutableLiveData<>();

        UploadPicModel uploadPicModel = new UploadPicModel();
        // Counts the paths the caller passed, duplicates included. The fail count later is
        // computed against this total.
        final int totalCount = filePaths.size();

        // The key map and the STS reply are combined by zipWith, so every upload happens inside
        // filterUploadedPics. Only the keys whose upload returned 0 reach submitPictures.
        Single.just(filePaths)
                // 每张图片的 key
                .map(UserRepository::buildPicKeyMap)
                // 请求 sts 并上传到 oss
                .zipWith(Single.fromObservable(fetchSts()), UserRepository::filterUploadedPics)
                // 请求接口，上传图片
                .flatMap(((Function<List, SingleSource<HttpResp>>) uploadedPicKeys -> submitPictures(uploadPicModel, totalCount, uid, uploadedPicKeys)))
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onPicturesUploaded(result, uploadPicModel, httpResp),
                        (Consumer<Throwable>) e -> onPicturesUploadFailed(result, e)
                );

        return result;
    }

    /**
     * Maps each OSS key to its local path. Because keys derive from file names, two paths whose
     * names match collapse into one entry and the later path wins. For example, 3 paths with one
     * duplicate name give 2 entries, and the final fail count is at least 1.
     */
    private static ArrayMap buildPicKeyMap(List<String> picPath) throws Exception {
        // oss 文件 key -> picPath
        ArrayMap<String, String> picKeyMap = new ArrayMap<>(picPath.size());
        for (int i = 0; i < picPath.size(); i++) {
            // The key uses the image directory, the same one uploadAvatar and uploadCover use.
            picKeyMap.put(OssUtils.getImageDir() + OssUtils.getFileName(picPath.get(i)), picPath.get(i));
        }
        return picKeyMap;
    }

    /**
     * Uploads every entry in map order, one after another, and returns the keys that uploaded with
     * status 0. If the STS reply is unsuccessful or has no info, nothing is uploaded and an empty
     * list is returned.
     */
    private static List filterUploadedPics(ArrayMap picKeyMap, HttpResp httpResp) throws Exception {
        // 9 is only the initial capacity. More successful uploads still fit because ArrayList
        // grows.
        List<String> uploadedPicPath = new ArrayList<>(9);

        if (httpResp.isSuccessful()) {

            StsModel sts = (StsModel) httpResp.getInfo();
            if (sts != null) {
                StsCache.getInstance().setCachedSts(sts);

                OssUploader.getInstance().initClient(sts);

                Set<Map.Entry<String, String>> keyPaths = picKeyMap.entrySet();
                // A failed upload is skipped rather than stopping the loop, so later pictures are
                // still tried.
                for (Map.Entry<String, String> keyPathEntry : keyPaths) {
                    int result = OssUploader.getInstance().uploadFile(keyPathEntry.getKey(), keyPathEntry.getValue());
                    if (result == 0) {
                        uploadedPicPath.add(keyPathEntry.getKey());
                    }
                }
            }
        }
        return uploadedPicPath;
    }

    /**
     * Builds a comma-joined list of full URLs from the uploaded keys and fills in the model before
     * sending the request. For example, with totalCount 3 and keys [k1, k2], the list is
     * "P+k1,P+k2" where P is the URL prefix, uploadedPicPath holds those two URLs, success is 2
     * and fail is 1.
     */
    private SingleSource submitPictures(UploadPicModel uploadPicModel, int totalCount, String uid, List picKeys) throws Exception {

        // With no uploaded key, no server call is made and the model keeps its defaults.
        if (picKeys.size() > 0) {
            StringBuilder uploadedPicBuilder = new StringBuilder();
            int totalUploadedCount = picKeys.size();
            for (int i = 0; i < totalUploadedCount; i++) {
                uploadedPicBuilder.append(OssUtils.getUrlPrefix());
                uploadedPicBuilder.append((String) picKeys.get(i));
                if (i != totalUploadedCount - 1) {
                    uploadedPicBuilder.append(",");
                }
            }
            String uploadedPicList = uploadedPicBuilder.toString();
            // The joined string is split back into individual URLs so the model's list and counts
            // match exactly what is sent to the server.
            String[] strings = uploadedPicList.split(",");

            uploadPicModel.uploadedPicPath = new ArrayList<>(strings.length);
            uploadPicModel.uploadedPicPath.addAll(Arrays.asList(strings));
            uploadPicModel.success = strings.length;
            uploadPicModel.fail = totalCount - strings.length;


            // The comma-joined URL string is the photos value the server receives.
            AccountRequest request = userApi
                    .account()
                    .setPhotos(uploadedPicList);

            request.setToken(uid);

            return Single.fromObservable(request.uploadPhotos());
        }

        // Returned when nothing was uploaded. Whether the observer then gets the model or null
        // depends on HttpResp.isSuccessful for a default response.
        return Single.just(new HttpResp());
    }

    /**
     * The model was already filled by submitPictures. On success it is published as is, and on
     * failure it is dropped in favour of null.
     */
    private void onPicturesUploaded(MutableLiveData<UploadPicModel> result, UploadPicModel uploadPicModel, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            result.setValue(uploadPicModel);
        } else {
            showMessage(httpResp.getMsg());
            result.setValue(null);
        }
    }

    private void onPicturesUploadFailed(MutableLiveData<UploadPicModel> result, Throwable e) throws Exception {
        showNetworkError(e);
        result.setValue(null);
    }

    /**
     * The three routing ids are null, so submitFeedbackPictures sends this as general feedback
     * through submitFeedback, not as a report.
     */
    LiveData<UploadPicModel> uploadPicturesSimple(String uid, String fileText, List<String> filePaths) {
        return uploadPicturesToFeedback(uid, fileText, filePaths, null, null, null);
    }

    /**
     * Same three steps as uploadPictures, but files go under the feedback directory and the URLs
     * are sent with a feedback or report request instead of the account photos call. The optional
     * ids only affect fields and routing in submitFeedbackPictures.
     */
    private LiveData<UploadPicModel> uploadPicturesToFeedback(
            String uid,
            String fileText,
            List<String> filePaths,
            String toAccId,
            String tid,
            String tid_team_id
    ) {
        MutableLiveData<UploadPicModel> result = new MutableLiveData<>();
        UploadPicModel uploadPicModel = new UploadPicModel();
        // Taken before the upload so fail counts against what the caller asked to send. This
        // includes any paths whose keys collapse in buildPicKeyMapWithPrefix.
        final int totalCount = filePaths.size();

        Single.just(filePaths)
                // 每张图片的 key
                .map(UserRepository::buildPicKeyMapWithPrefix)
                // 请求 sts 并上传到 oss
                .zipWith(Single.fromObservable(fetchSts()), UserRepository::filterUploadedPicsWithPrefix)
                // 请求接口，上传图片
                .flatMap(((Function<List, SingleSource<HttpResp>>)
                        uploadedPicKeys -> submitFeedbackPictures(
                                uploadPicModel,
                                totalCount,
                                tid,
                                toAccId,
                                tid_team_id,
                                fileText, uid,
                                uploadedPicKeys
                        )
                ))
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onFeedbackPicturesUploaded(result, uploadPicModel, httpResp),
                        (Consumer<Throwable>) e -> onFeedbackPicturesFailed(result, e)
                );

        return result;
    }


    /**
     * Identical to buildPicKeyMap except for the feedback directory. Duplicate file names collapse
     * into one entry in the same way.
     */
    private static ArrayMap buildPicKeyMapWithPrefix(List<String> picPath) throws Exception {
        // oss 文件 key -> picPath
        ArrayMap<String, String> picKeyMap = new ArrayMap<>(picPath.size());
        for (int i = 0; i < picPath.size(); i++) {
            picKeyMap.put(
                    OssUtils.getFeedbackDir() + OssUtils.getFileName(picPath.get(i)),
                    picPath.get(i)
            );
        }
        return picKeyMap;
    }

    /**
     * Same upload loop as filterUploadedPics: the STS is cached, the client is initialised, each
     * entry is uploaded in turn and the keys with status 0 are kept.
     */
    private static List filterUploadedPicsWithPrefix(ArrayMap picKeyMap, HttpResp httpResp) throws Exception {
        List<String> uploadedPicPath = new ArrayList<>(9);

        if (httpResp.isSuccessful()) {

            StsModel sts = (StsModel) httpResp.getInfo();
            if (sts != null) {
                StsCache.getInstance().setCachedSts(sts);

                OssUploader.getInstance().initClient(sts);

                Set<Map.Entry<String, String>> keyPaths = picKeyMap.entrySet();
                for (Map.Entry<String, String> keyPathEntry : keyPaths) {
                    int result = OssUploader.getInstance().uploadFile(keyPathEntry.getKey(), keyPathEntry.getValue());
                    if (result == 0) {
                        uploadedPicPath.add(keyPathEntry.getKey());
                    }
                }
            }
        }
        return uploadedPicPath;
    }

    /**
     * Builds the URL list and the model counts exactly as submitPictures does, then fills a
     * FeedbackRequest. The tid, recipient and team id are set only when non-empty, so empty values
     * are left off the request.
     */
    private SingleSource submitFeedbackPictures(
            UploadPicModel uploadPicModel,
            int totalCount,
            String tid,
            String toAccId,
            String tid_team_id,
            String fileText,
            String uid,
            List picKeys
    ) throws Exception {

        if (picKeys.size() > 0) {
            StringBuilder uploadedPicBuilder = new StringBuilder();
            int totalUploadedCount = picKeys.size();
            for (int i = 0; i < totalUploadedCount; i++) {
                uploadedPicBuilder.append(OssUtils.getUrlPrefix());
                uploadedPicBuilder.append((String) picKeys.get(i));
                if (i != totalUploadedCount - 1) {
                    uploadedPicBuilder.append(",");
                }
            }
            String uploadedPicList = uploadedPicBuilder.toString();
            String[] strings = uploadedPicList.split(",");

            uploadPicModel.uploadedPicPath = new ArrayList<>(strings.length);
            uploadPicModel.uploadedPicPath.addAll(Arrays.asList(strings));
            uploadPicModel.success = strings.length;
            uploadPicModel.fail = totalCount - strings.length;

            FeedbackApiProvider provider = new FeedbackApiProvider();
            FeedbackRequest feedbackRequest = provider.createFeedbackRequest()
                    .setAttach(uploadedPicList);

            if (isNotEmpty(tid))
                feedbackRequest.setTid(tid);

            if (isNotEmpty(toAccId))
                feedbackRequest.setTo(toAccId);

            if (isNotEmpty(tid_team_id))
                feedbackRequest.setTeamId(tid_team_id);

            // The content is never left unset: an empty or null text is sent as an empty string.
            if (isNotEmpty(fileText)) {
                feedbackRequest.setContent(fileText);
            } else {
                feedbackRequest.setContent("");
            }

            feedbackRequest.setToken(uid);

            // Routing depends only on toAccId and tid_team_id. With both empty, the request goes
            // to submitFeedback. With either present it goes to submitReport, for example toAccId
            // "u1" with no team. A tid alone does not change the route.
            if (TextUtils.isEmpty(toAccId) && TextUtils.isEmpty(tid_team_id)) {
                return Single.fromObservable(feedbackRequest.submitFeedback());
            } else {
                return Single.fromObservable(feedbackRequest.submitReport());
            }
        }

        return Single.just(new HttpResp());
    }

    /**
     * Publishes the filled model when the feedback or report call succeeds. Otherwise it toasts
     * the server message and publishes null.
     */
    private void onFeedbackPicturesUploaded(MutableLiveData<UploadPicModel> result, UploadPicModel uploadPicModel, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            result.setValue(uploadPicModel);
        } else {
            showMessage(httpResp.getMsg());
            result.setValue(null);
        }
    }

    private void onFeedbackPicturesFailed(MutableLiveData<UploadPicModel> result, Throwable e) throws Exception {
        showNetworkError(e);
        result.setValue(null);
    }

    /**
     * Same flow and contract as uploadAvatar, keyed under the image directory. A successful upload
     * publishes prefix plus key, and any failure publishes an empty string.
     */
    LiveData<String> uploadCover(String uid, String filePath) {
        MutableLiveData<String> result = new MutableLiveData<>();

        String key = OssUtils.getImageDir() + OssUtils.getFileName(filePath);

        Single.fromObservable(fetchSts())
                .flatMap(((Function<HttpResp, SingleSource<HttpResp>>) httpResp -> saveCoverAfterSts(key, filePath, uid, httpResp)))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) httpResp -> onCoverUploaded(result, key, httpResp),
                        (Consumer<Throwable>) thr -> onCoverUploadFailed(result, thr));

        return result;
    }

    /**
     * After a successful upload the returned Single comes from fetchSts. Caching the STS and
     * initialising the client happen here exactly as in saveAvatarAfterSts.
     */
    private SingleSource saveCoverAfterSts(String key, String filePath, String uid, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            StsModel sts = (StsModel) httpResp.getInfo();
            if (sts != null) {
                StsCache.getInstance().setCachedSts(sts);
                OssUploader.getInstance().initClient(sts);
                int result = OssUploader.getInstance().uploadFile(key, filePath);
                if (result == 0) {
                    ProfileRequest request = userApi.profile().setAvatar(OssUtils.getUrlPrefix() + key);
                    request.setToken(uid);

                    return Single.fromObservable(fetchSts());
                }
            }
        }
        return Single.just(new HttpResp());
    }

    private void onCoverUploaded(MutableLiveData<String> result, String key, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            result.setValue(OssUtils.getUrlPrefix() + key);
        } else {
            result.setValue("");
            showMessage(httpResp.getMsg());
        }
    }

    private void onCoverUploadFailed(MutableLiveData<String> result, Throwable e) throws Exception {
        result.setValue("");
        showNetworkError(e);
    }


    /**
     * Null and empty strings both count as empty, via TextUtils.isEmpty.
     */
    private boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Only reorders the arguments for uploadPicturesToFeedback. Note the parameter order here,
     * toAccId before tid, when calling.
     */
    LiveData<UploadPicModel> uploadFeedbackPictures(String uid, String toAccId, String tid, String fileText, List<String> filePaths, String tid_team_id) {
        return uploadPicturesToFeedback(uid, fileText, filePaths, toAccId, tid, tid_team_id);
    }

    /**
     * The list comes from the feedback service and is filtered by type. observers can tell the two
     * failure modes apart: an empty list means the server replied without data, and null means the
     * request failed.
     */
    LiveData<List<ReportType>> getReportTypes(String uid, String type) {
        SingleLiveData<List<ReportType>> result = new SingleLiveData<>();

        FeedbackRequest feedbackRequest = new FeedbackApiProvider().createFeedbackRequest().setType(type);
        feedbackRequest.setToken(uid);

        Single.fromObservable(feedbackRequest.fetchReportTypes())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onReportTypesLoaded(result, httpResp),
                        (Consumer<Throwable>) e -> onReportTypesFailed(result, e)
                );

        return result;
    }

    /**
     * The reply's info is cast directly to a list of ReportType. An unsuccessful reply or null
     * info gives the message toast and an empty list.
     */
    private void onReportTypesLoaded(SingleLiveData<List<ReportType>> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            List<ReportType> types = (List<ReportType>) httpResp.getInfo();
            if (types != null) {
                result.setValue(types);
                return;
            }
        }
        showMessage(httpResp.getMsg());
        // An empty list rather than null is published here, so list-based UIs can render nothing
        // without a null check.
        result.setValue(new ArrayList<>(1));
    }

    /**
     * A network or parsing error publishes null, unlike the empty list used for a server-side
     * failure.
     */
    private void onReportTypesFailed(SingleLiveData<List<ReportType>> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * Loads report reasons from the user report endpoint. They come wrapped in a ResultList and
     * are normalised in onUserReportTypesLoaded so they look like the feedback report types.
     */
    LiveData<List<ReportType>> getUserReportTypes(String uid, String type) {
        SingleLiveData<List<ReportType>> result = new SingleLiveData<>();

        ReportRequest reportRequest = new UserService2().report().setType(type);
        reportRequest.setToken(uid);

        Single.fromObservable(reportRequest.fetchReasons())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onUserReportTypesLoaded(result, httpResp),
                        (Consumer<Throwable>) e -> onUserReportTypesFailed(result, e)
                );

        return result;
    }

    /**
     * Unwraps ResultList.getList(). Any missing level (the reply, the info or the list) leads to
     * the message toast and an empty list.
     */
    private void onUserReportTypesLoaded(SingleLiveData<List<ReportType>> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            ResultList models = (ResultList) httpResp.getInfo();

            if (models != null) {
                List list = models.getList();
                if (list != null) {
                    // Copies each item's reason into its content field, so code that reads
                    // getContent works for lists from both endpoints.
                    for (ReportType model : (List<ReportType>) list) {
                        model.setContent(model.getReason());
                    }
                    result.setValue(list);
                    return;
                }
            }
        }
        showMessage(httpResp.getMsg());
        result.setValue(new ArrayList<>(1));
    }

    private void onUserReportTypesFailed(SingleLiveData<List<ReportType>> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * The friend to remove is set as friendUid, and the caller's token authorises the request. The
     * call is chained after fetchSts, so it only starts once that Observable emits.
     */
    LiveData<Boolean> removeFriend(String token, String uid, String content) {
        AccountRequest request = userApi.account().setFriendUid(uid);
        request.setToken(token);

        // flatMap runs afterCheckSts for the STS reply, and its result is what toBooleanLiveData
        // turns into true or false.
        return toBooleanLiveData(fetchSts()
                .flatMap(httpResp -> afterCheckSts(content, request, httpResp)));
    }

    /**
     * The STS reply is not inspected: removeFriend is returned whatever httpResp holds.
     */
    private static ObservableSource afterCheckSts(String content, AccountRequest request, HttpResp httpResp) throws Exception {
        // 检查结果未使用
        TextUtils.isEmpty(OssUtils.getContentKey(content));
        return request.removeFriend();
    }

    /**
     * Publishes the recharge menu on success. An unsuccessful reply or null info toasts the
     * message and publishes null, and so does a network error.
     */
    LiveData<RechargeMenuBean> getRechargeMenu(String uid, String type) {
        MutableLiveData<RechargeMenuBean> result = new MutableLiveData<>();

        WalletRequest walletRequest = userApi.wallet();
        walletRequest.setType(type).setToken(uid);

        Single.fromObservable(walletRequest.fetchRechargeMenu())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onRechargeMenuLoaded(result, httpResp),
                        (Consumer<Throwable>) e -> onRechargeMenuFailed(result, e)
                );

        return result;
    }

    private void onRechargeMenuLoaded(MutableLiveData<RechargeMenuBean> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            RechargeMenuBean info = (RechargeMenuBean) httpResp.getInfo();

            if (info != null) {
                result.setValue(info);
                return;
            }
        }
        showMessage(httpResp.getMsg());
        result.setValue(null);
    }

    private void onRechargeMenuFailed(MutableLiveData<RechargeMenuBean> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * The paging values pass through as strings without checks. The published ConsumeBean is the
     * reply's info unchanged, or null on any failure.
     */
    LiveData<ConsumeBean> getConsumeRecords(String uid, String tabType, String pageSize, String pageNum) {
        MutableLiveData<ConsumeBean> result = new MutableLiveData<>();

        WalletRequest request = userApi.wallet();
        request.setTabType(tabType)
                .setPageSize(pageSize)
                .setPageNum(pageNum)
                .setToken(uid);

        Single.fromObservable(request.fetchConsumeRecords())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onConsumeRecordsLoaded(result, httpResp),
                        (Consumer<Throwable>) e -> onConsumeRecordsFailed(result, e)
                );

        return result;
    }

    private void onConsumeRecordsLoaded(MutableLiveData<ConsumeBean> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            ConsumeBean info = (ConsumeBean) httpResp.getInfo();

            if (info != null) {
                result.setValue(info);
                return;
            }
        }
        showMessage(httpResp.getMsg());
        result.setValue(null);
    }

    private void onConsumeRecordsFailed(MutableLiveData<ConsumeBean> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * Publishes a TransactionBean with the income items and the sum, or null. Null covers a failed
     * reply, a network error and an empty page alike. If fetchIncomes returns no Observable, null
     * is posted without a toast.
     */
    LiveData<TransactionBean> getIncomeTransactions(String uid, int tabType, int pageNum, String pageSize) {
        SingleLiveData<TransactionBean> result = new SingleLiveData<>();

        WalletRequest request = userApi.wallet()
                .setTabType(String.valueOf(tabType))
                .setPageSize(pageSize)
                .setPageNum(String.valueOf(pageNum));
        request.setToken(uid);

        // The null check guards the case where the request builder yields no Observable.
        // Single.fromObservable would not accept null.
        Observable observable = request.fetchIncomes();
        if (observable != null) {
            Single.fromObservable(observable)
                    .compose(new ResponseTransformer<>())
                    .subscribe(
                            (Consumer<HttpResp>) httpResp -> onIncomeLoaded(result, httpResp),
                            (Consumer<Throwable>) e -> onIncomeFailed(result, e)
                    );
        } else {
            result.postValue(null);
        }

        return result;
    }

    /**
     * A successful but empty page is treated like a failure: null is published and any server
     * message is toasted. Callers paging through results should read null after page 1 as "no more
     * data".
     */
    private void onIncomeLoaded(SingleLiveData<TransactionBean> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            ResultList data = (ResultList) httpResp.getInfo();

            // All three checks are needed in order: a null ResultList, a null list or an empty
            // list all end in the null branch.
            if (data != null && data.getList() != null && data.getList().size() > 0) {
                TransactionBean model = new TransactionBean();
                model.mIncomeItems = data.getList();
                model.mSumBeans = data.sum;
                result.setValue(model);
                return;
            }
        }
        result.setValue(null);
        showMessage(httpResp.getMsg());
    }

    private void onIncomeFailed(SingleLiveData<TransactionBean> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * Mirrors getIncomeTransactions but fills mExpendItems from fetchExpends. The same rules
     * apply: null for empty pages or failures, and a silent null when there is no Observable.
     */
    LiveData<TransactionBean> getExpendTransactions(String uid, int tabType, int pageNum, String pageSize) {
        SingleLiveData<TransactionBean> result = new SingleLiveData<>();

        WalletRequest request = userApi.wallet()
                .setTabType(String.valueOf(tabType))
                .setPageSize(pageSize)
                .setPageNum(String.valueOf(pageNum));
        request.setToken(uid);

        Observable observable = request.fetchExpends();

        if (observable != null) {
            Single.fromObservable(observable)
                    .compose(new ResponseTransformer<>())
                    .subscribe(
                            (Consumer<HttpResp>) httpResp -> onExpendLoaded(result, httpResp),
                            (Consumer<Throwable>) e -> onExpendFailed(result, e)
                    );
        } else {
            result.postValue(null);
        }
        return result;
    }

    private void onExpendLoaded(SingleLiveData<TransactionBean> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            ResultList data = (ResultList) httpResp.getInfo();

            if (data != null && data.getList() != null && data.getList().size() > 0) {
                TransactionBean model = new TransactionBean();
                model.mExpendItems = data.getList();
                model.mSumBeans = data.sum;
                result.setValue(model);
                return;
            }
        }
        result.setValue(null);
        showMessage(httpResp.getMsg());
    }

    private void onExpendFailed(SingleLiveData<TransactionBean> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * Mirrors getIncomeTransactions for withdrawal records, filling mCashWithdrawalItems and
     * mSumBeans. An empty page, a failure or a missing Observable all publish null.
     */
    LiveData<TransactionBean> getCashWithdrawalTransactions(
            String uid,
            int tabType,
            int pageNum,
            String pageSize
    ) {
        SingleLiveData<TransactionBean> result = new SingleLiveData<>();
        WalletRequest request = userApi.wallet()
                .setTabType(String.valueOf(tabType))
                .setPageSize(pageSize)
                .setPageNum(String.valueOf(pageNum));
        request.setToken(uid);

        Observable observable = request.fetchCashWithdrawals();
        if (observable != null) {
            Single.fromObservable(observable)
                    .compose(new ResponseTransformer<>())
                    .subscribe(
                            (Consumer<HttpResp>) httpResp -> onCashWithdrawalLoaded(result, httpResp),
                            (Consumer<Throwable>) e -> onCashWithdrawalFailed(result, e)
                    );
        } else {
            result.postValue(null);
        }
        return result;
    }

    private void onCashWithdrawalLoaded(SingleLiveData<TransactionBean> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            ResultList data = (ResultList) httpResp.getInfo();

            if (data != null && data.getList() != null && data.getList().size() > 0) {
                TransactionBean model = new TransactionBean();
                model.mCashWithdrawalItems = data.getList();
                model.mSumBeans = data.sum;
                result.setValue(model);
                return;
            }
        }
        result.setValue(null);
        showMessage(httpResp.getMsg());
    }

    private void onCashWithdrawalFailed(SingleLiveData<TransactionBean> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * Filters income detail records by date range, category and bank id, with paging. The values
     * are passed through unchanged. Only mIncomeInfoItems is set on success, so mSumBeans keeps
     * whatever default TransactionBean gives it.
     */
    LiveData<TransactionBean> getIncomeInfoTransactions(
            String uid,
            String startDate,
            String endDate,
            String category,
            int tabType,
            int pageNum,
            String bankId,
            String pageSize
    ) {
        SingleLiveData<TransactionBean> result = new SingleLiveData<>();
        WalletRequest request = userApi.wallet()
                .setStartDate(startDate)
                .setEndDate(endDate)
                .setCategory(category)
                .setPageSize(pageSize)
                .setTabType(String.valueOf(tabType))
                .setPageNum(String.valueOf(pageNum))
                .setBankId(bankId);
        request.setToken(uid);

        Observable observable = request.fetchIncomeInfos();
        if (observable != null) {
            Single.fromObservable(observable)
                    .compose(new ResponseTransformer<>())
                    .subscribe(
                            (Consumer<HttpResp>) httpResp -> onIncomeInfoLoaded(result, httpResp),
                            (Consumer<Throwable>) e -> onIncomeInfoFailed(result, e)
                    );
        } else {
            result.postValue(null);
        }
        return result;
    }

    /**
     * Same empty-page-is-null rule as the other transaction loaders. No sum is copied from the
     * reply here.
     */
    private void onIncomeInfoLoaded(SingleLiveData<TransactionBean> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            ResultList data = (ResultList) httpResp.getInfo();

            if (data != null && data.getList() != null && data.getList().size() > 0) {
                TransactionBean model = new TransactionBean();
                model.mIncomeInfoItems = data.getList();
                result.setValue(model);
                return;
            }
        }
        result.setValue(null);
        showMessage(httpResp.getMsg());
    }

    private void onIncomeInfoFailed(SingleLiveData<TransactionBean> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * The blocked user's id and the reason go on a BlockRequest. The boolean LiveData gives true
     * on success and false otherwise, with the matching toast.
     */
    LiveData<Boolean> blockUser(String token, String uid, String reason) {
        BlockRequest request = userApi.block();
        request.setToken(token);
        return toBooleanLiveData(request.setReason(reason).setUid(uid).blockUser());
    }


    /**
     * Unblocking uses the blacklist request rather than the block request, with the target uid set
     * on it.
     */
    LiveData<Boolean> unblockUser(String token, String uid) {
        BlacklistRequest request = userApi.blacklist().setUid(uid);
        request.setToken(token);
        return toBooleanLiveData(request.unblock());
    }

    /** SMS code of a setting (type "2": account cancellation), sent after the captcha passed. */
    LiveData<Boolean> sendSettingCode(String token, String type, String captchaValidate) {
        // Two tokens travel separately: the captcha validation string goes in through setToken,
        // and the session token through setAccessToken. Swapping them would send the wrong value
        // in each slot.
        SettingRequest request = userApi.settings().setSetting(type).setToken(captchaValidate);
        request.setAccessToken(token);
        return toBooleanLiveData(request.saveSettings());
    }

    /** Cancels (destroys) the account with the SMS code. */
    LiveData<Boolean> destroyAccount(String token, String code) {
        // The SMS code is passed through setToken and the session token through setAccessToken,
        // the same split as sendSettingCode.
        BlacklistRequest request = userApi.blacklist().setToken(code);
        request.setAccessToken(token);
        return toBooleanLiveData(request.fetch());
    }


    /**
     * Loads one page of the block list. The LiveData receives the items, or null for an empty
     * page, a failed reply or an error.
     */
    LiveData<List<BlackListItem>> getBlackList(String token, int page, int page_size) {
        SingleLiveData<List<BlackListItem>> result = new SingleLiveData<>();

        BlacklistRequest request = userApi.blacklist().setPage(page).setPageSize(page_size);
        request.setToken(token);

        Single.fromObservable(request.fetchBlackList())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onBlackListLoaded(result, httpResp),
                        (Consumer<Throwable>) e -> onBlackListFailed(result, e)
                );

        return result;
    }

    /**
     * Unwraps BlackList.getList(). Unlike getFriends, an empty list is turned into null, and the
     * server message is toasted in that case too.
     */
    private void onBlackListLoaded(SingleLiveData<List<BlackListItem>> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            BlackList data = (BlackList) httpResp.getInfo();
            if (data != null) {
                List<BlackListItem> list = data.getList();
                // Requiring size() > 0 means observers never see an empty list from this loader,
                // only items or null.
                if (list != null && list.size() > 0) {
                    result.setValue(list);
                    return;
                }

            }
        }
        result.setValue(null);
        showMessage(httpResp.getMsg());
    }

    private void onBlackListFailed(SingleLiveData<List<BlackListItem>> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }


    /**
     * The reason is an int code passed straight to the request, together with the target uid.
     */
    LiveData<Boolean> reportUser(String token, String uid, int reason) {
        BlacklistRequest request = userApi.blacklist().setReason(reason).setTargetUid(uid);
        request.setToken(token);
        return toBooleanLiveData(request.report());
    }

    /**
     * The mobile number, verification code and target account id go on a wallet request. The
     * outcome is reported as a boolean.
     */
    LiveData<Boolean> updateUserSettings(String token, String toAccId, String mobile, String code) {
        WalletRequest request = userApi.wallet().setToAccId(toAccId).setMobile(mobile).setCode(code);
        request.setToken(token);
        return toBooleanLiveData(request.updateSettings());
    }

    /**
     * Despite the method name, this submits a follow request with the target uid and reason. It
     * reports true or false through toBooleanLiveData.
     */
    LiveData<Boolean> updateUserPreferences(String token, String targetUid, String reason) {
        FollowRequest followRequest = userApi.follow().setTargetUid(targetUid).setReason(reason);
        followRequest.setToken(token);
        return toBooleanLiveData(followRequest.submit());
    }

    /**
     * The type picks the list: 1 for friends, 2 for follows, 3 for fans. Any other value, such as
     * 0, publishes null without making a request. Page and page size go on the request unchanged.
     */
    LiveData<List<FriendBean>> getFriends(
            int type,
            String token,
            int page,
            int page_size
    ) {

        SingleLiveData<List<FriendBean>> result = new SingleLiveData<>();
        FriendRequest request = userApi.friends().setPage(page).setPageSize(page_size);
        request.setToken(token);

        Observable observable = null;
        // There is no default branch, so an unknown type leaves the Observable null and the null
        // branch below handles it.
        switch (type) {
            case 1:
                observable = request.fetchFriends();
                break;
            case 2:
                observable = request.fetchFollows();
                break;
            case 3:
                observable = request.fetchFans();
                break;
        }
        // postValue rather than setValue is used on this path, because it runs on the caller's
        // thread instead of in a callback.
        if (observable == null) {
            result.postValue(null);
        } else {
            Single.fromObservable(observable)
                    .compose(new ResponseTransformer<>())
                    .subscribe(
                            (Consumer<HttpResp>) httpResp -> onFriendsLoaded(result, httpResp),
                            (Consumer<Throwable>) e -> onFriendsFailed(result, e)
                    );
        }

        return result;
    }

    /**
     * A successful reply with a non-null list is published even when empty. Each item is stamped
     * with the total from FriendInfo, so an adapter holding only items can show the overall count.
     */
    private void onFriendsLoaded(SingleLiveData<List<FriendBean>> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful() && httpResp.getInfo() != null && ((FriendInfo)httpResp.getInfo()).getList() != null) {
            // For example, a reply with total 42 and 3 items sets total 42 on each of the 3
            // FriendBean items before the list is published.
            for (int i = 0; i < ((FriendInfo)httpResp.getInfo()).getList().size(); i++) {
                ((FriendBean) ((FriendInfo)httpResp.getInfo()).getList().get(i)).setTotal(((FriendInfo)httpResp.getInfo()).getTotal());
            }
            result.setValue(((FriendInfo)httpResp.getInfo()).getList());
        }else{
            result.setValue(null);
            showMessage(httpResp.getMsg());
        }
    }

    private void onFriendsFailed(SingleLiveData<List<FriendBean>> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }

    /**
     * Sends the name and ID card number for an identity lookup. It publishes the reply's
     * RealIdentityInfo, or null when the reply fails, has no info or errors.
     */
    LiveData<RealIdentityInfo> getRealIdentity(String token, String idCard, String name) {
        final SingleLiveData<RealIdentityInfo> result = new SingleLiveData<>();

        IdentityRequest request = userApi.identity().setName(name).setIdCard(idCard);
        request.setToken(token);

        Single.fromObservable(request.fetchIdentity())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onRealIdentityLoaded(result, httpResp),
                        (Consumer<Throwable>) e -> onRealIdentityFailed(result, e)
                );

        return result;
    }

    /**
     * Same shape as the other loaders: data only when the reply succeeded and info is non-null.
     * Otherwise null is published and the server message is toasted.
     */
    private void onRealIdentityLoaded(SingleLiveData<RealIdentityInfo> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            RealIdentityInfo data = (RealIdentityInfo) httpResp.getInfo();
            if (data != null) {
                result.setValue(data);
                return;
            }

        }
        result.setValue(null);
        showMessage(httpResp.getMsg());
    }

    private void onRealIdentityFailed(SingleLiveData<RealIdentityInfo> result, Throwable e) throws Exception {
        result.setValue(null);
        showNetworkError(e);
    }


    /**
     * Sends baseInfo as given for verification and reports the result as true or false.
     */
    LiveData<Boolean> verifyRealIdentity(String token, String baseInfo) {
        IdentityRequest request = userApi.identity().setBaseInfo(baseInfo);
        request.setToken(token);
        return toBooleanLiveData(request.verify());
    }

    /**
     * Shared path for every yes/no call. True means the reply was successful, and false covers
     * both a server-side failure and a transport error. Each outcome raises its own toast.
     */
    private LiveData<Boolean> toBooleanLiveData(Observable<HttpResp> observable) {
        SingleLiveData<Boolean> result = new SingleLiveData<>();
        Single.fromObservable(observable)
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) httpResp -> onBooleanResult(result, httpResp),
                        (Consumer<Throwable>) e -> onBooleanFailed(result, e)
                );
        return result;
    }

    /**
     * The reply's info is ignored: only isSuccessful decides the value. The server message is
     * toasted only on false.
     */
    private void onBooleanResult(SingleLiveData<Boolean> result, HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            result.setValue(true);
        } else {
            result.setValue(false);
            showMessage(httpResp.getMsg());
        }
    }

    /**
     * Publishes false before the toast, so observers see the failure even if showing the toast
     * throws.
     */
    private void onBooleanFailed(SingleLiveData<Boolean> result, Throwable e) throws Exception {
        result.setValue(false);
        showNetworkError(e);
    }

    /**
     * An empty or null message shows nothing, so a failure without a server message is silent
     * apart from the LiveData value.
     */
    private void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
        }
    }

    /**
     * A SocketTimeoutException, or any subclass of it, shows the timeout text. Every other
     * Throwable shows the generic network error text, including errors thrown inside the map and
     * flatMap steps.
     */
    private void showNetworkError(Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            ToastUtils.show(BaseApplication.getInstance().getString(R.string.timeout));
        } else {
            ToastUtils.show(BaseApplication.getInstance().getString(R.string.network_error));
        }
    }

    /**
     * Makes no network call. It wraps STS data built locally in a one-item Observable, taken from
     * StsCache when present and otherwise from the key pair in ServerConfig. The upload helpers
     * cache whatever this returns, so after one upload the cached branch is taken.
     */
    Observable<HttpResp<StsModel>> fetchSts() {
        // The bucket name is reapplied on every call, so each upload uses the current ServerConfig
        // value.
        OssUploader.getInstance().setBucketName(ServerConfig.ossBucket);
        StsModel sts = StsCache.getInstance().getCachedSts();
        // With nothing cached, the uploader's client is cleared first. The next initClient call
        // then starts from the STS model built here instead of reusing an older client.
        if (sts == null) {
            OssUploader.getInstance().clearClient();
            final HttpResp<StsModel> fake = new HttpResp<>();
            // The response code comes from ApiUrls.environmentType, not from a server reply. How
            // HttpResp.isSuccessful judges this code decides whether the upload steps after it
            // run.
            fake.setCode(ApiUrls.environmentType);
            StsModel data = new StsModel();
            data.AccessKeyId = ServerConfig.ossAccessKeyId;
            data.AccessKeySecret = ServerConfig.ossAccessKeySecret;
            fake.setInfo(data);
            return Observable.just(fake);
        } else {
            Logger.log("取缓存---------");
            final HttpResp<StsModel> fake = new HttpResp<>();
            fake.setCode(ApiUrls.environmentType);
            fake.setInfo(sts);
            return Observable.just(fake);
        }
    }
}
