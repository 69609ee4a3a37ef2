/*
 * A singleton that forwards account, profile, upload, payment-record, blacklist, report, friend
 * and identity requests to one UserRepository. Each public method makes exactly one call on that
 * repository and returns its LiveData, or for STS credentials its Observable, unchanged. Only
 * fetchConsumeRecords changes the argument order. Most methods take the access token first, but
 * fetchFriends, fetchRealIdentity and verifyCode take it in other positions, and
 * fetchStsCredentials takes none. UserSession is the caller shown here, and it supplies its stored
 * token.
 */
package com.calvevik.date.business.account;

import androidx.lifecycle.LiveData;

import com.calvevik.common.oss.StsModel;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.user.model.BlackListItem;
import com.calvevik.date.main.http.user.model.ConsumeBean;
import com.calvevik.date.main.http.user.model.FriendBean;
import com.calvevik.date.main.http.user.model.RealIdentityInfo;
import com.calvevik.date.main.http.user.model.RechargeMenuBean;
import com.calvevik.date.main.http.user.model.TransactionBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.UploadPicModel;

import io.reactivex.Observable;

import java.util.List;

public class ApiRepository {
    /**
     * Created once with the single ApiRepository, so every caller in the process shares this
     * repository.
     */
    private final UserRepository repository = new UserRepository();
    /**
     * Private so that only InstanceHolder can create the instance.
     */
    private ApiRepository() {
    }


    /**
     * The JVM initializes the holder class on the first getInstance call and does so only once, so
     * exactly one ApiRepository exists, even when the first calls run concurrently.
     */
    private static final class InstanceHolder {
        static final ApiRepository instance = new ApiRepository();
    }

    public static ApiRepository getInstance() {
        return ApiRepository.InstanceHolder.instance;
    }

    /**
     * useCache is passed through untouched. UserSession.refreshUserInfo feeds its isAsync flag in
     * here, and its observer expects a cached emission to arrive before the network one.
     */
    public LiveData<UserInfo> fetchUserInfo(String token, boolean useCache) {
        return repository.getUserInfo(token, useCache);
    }

    public LiveData<UserInfo> fetchUserInfoByAccount(String token, String account, String cityCode) {
        return repository.updateUserInfo(token, account, cityCode);
    }

    /**
     * UserSession.updateUserFields fills these slots by position with differently named values:
     * field goes to username and headUrl goes to province. Any change to this order must be made
     * in both places.
     */
    public LiveData<Boolean> updateUserProfile(String token, String username, String name, String gender, String birthday, String avatar, String label, String province) {
        return repository.updateUserProfile(token, username, name, gender, birthday, avatar, label, province);
    }

    public LiveData<Boolean> updateUserProfileFull(String token, String name, String city, String gender, String birthday, String language, String height, String match, String personality,String imagesArr,String currentCode,String currentAddress) {
        return repository.updateUserDetail(token, name, city, gender, birthday, language, height, match, personality,imagesArr,currentCode,currentAddress);
    }

    /**
     * This is the only call that returns an Observable instead of LiveData, and it sends no token.
     */
    public Observable<HttpResp<StsModel>> fetchStsCredentials() {
        return repository.fetchSts();
    }

    /**
     * UserSession.fetchSessionText passes its url here as the second argument.
     */
    public LiveData<String> fetchStatusText(String token, String avatar) {
        return repository.uploadAvatar(token, avatar);
    }

    public LiveData<String> fetchLabelText(String token, String avatar) {
        return repository.uploadPhoto(token, avatar);
    }

    public LiveData<String> fetchNoticeText(String token, String avatar) {
        return repository.uploadCover(token, avatar);
    }

    public LiveData<UploadPicModel> uploadPictures(String token, List<String> paths) {
        return repository.uploadPictures(token, paths);
    }

    /**
     * UserSession.updateSessionFlag supplies its url and flag as the second and third arguments.
     */
    public LiveData<Boolean> verifyStatus(String token, String avatar, String forbid) {
        return repository.removeFriend(token, avatar, forbid);
    }

    public LiveData<RechargeMenuBean> fetchRechargeMenu(String token, String type) {
        return repository.getRechargeMenu(token, type);
    }

    public LiveData<ConsumeBean> fetchConsumeRecords(String token, String type, String type_id, String trice_user_id) {
        // Callers pass (token, page, month, limit); the repository takes (token, month, limit, page).
        return repository.getConsumeRecords(token, type_id, trice_user_id, type);
    }

    /**
     * The three int-paged transaction methods share one signature. The repository method each one
     * calls, not any argument, decides which list comes back.
     */
    public LiveData<TransactionBean> fetchTransactions(String token, int page, int pageSize, String type) {
        return repository.getIncomeTransactions(token, page, pageSize, type);
    }

    public LiveData<TransactionBean> fetchTransactionsByType(String token, int page, int pageSize, String type) {
        return repository.getExpendTransactions(token, page, pageSize, type);
    }

    public LiveData<TransactionBean> fetchTransactionsSummary(String token, int page, int pageSize, String type) {
        return repository.getCashWithdrawalTransactions(token, page, pageSize, type);
    }

    /**
     * Unlike the int-paged variants above, page and pageSize arrive here as Strings and are
     * forwarded unconverted.
     */
    public LiveData<TransactionBean> fetchTransactionDetails(String token,
                                                             String page,
                                                             String pageSize,
                                                             String type,
                                                             int consumerUserId,
                                                             int consumeType,
                                                             String startTime,
                                                             String endTime) {
        return repository.getIncomeInfoTransactions(token, page, pageSize, type, consumerUserId, consumeType, startTime, endTime);
    }

    public LiveData<Boolean> updateSetting(String token, String aim_user_id, String type) {
        return repository.blockUser(token, aim_user_id, type);
    }

    public LiveData<Boolean> setBlacklistStatus(String token, String status) {
        return repository.unblockUser(token, status);
    }

    public LiveData<Boolean> sendSettingCode(String token, String type, String captchaValidate) {
        return repository.sendSettingCode(token, type, captchaValidate);
    }

    public LiveData<Boolean> destroyAccount(String token, String code) {
        return repository.destroyAccount(token, code);
    }

    public LiveData<List<BlackListItem>> fetchBlackList(String token, int page, int pageSize) {
        return repository.getBlackList(token, page, pageSize);
    }

    public LiveData<Boolean> updateFlag(String token, String accountLeft, int typeId) {
        return repository.reportUser(token, accountLeft, typeId);
    }

    public LiveData<UploadPicModel> uploadPicturesForTarget(String token, String url, List<String> paths) {
        return repository.uploadPicturesSimple(token, url, paths);
    }

    public LiveData<UploadPicModel> uploadPicturesWithReason(String token, String avatar, String url, String feedback_type_id, List<String> path, String typeText) {
        return repository.uploadFeedbackPictures(token, avatar, url, feedback_type_id, path, typeText);
    }

    public LiveData<List<ReportType>> fetchReportTypes(String token, String type) {
        return repository.getReportTypes(token, type);
    }

    public LiveData<List<ReportType>> fetchReportReasons(String token, String type) {
        return repository.getUserReportTypes(token, type);
    }

    public LiveData<Boolean> updateSettings(String token, String key, String value, String type) {
        return repository.updateUserSettings(token, key, value, type);
    }

    public LiveData<Boolean> checkPermission(String token, String userId, String position) {
        return repository.updateUserPreferences(token, userId, position);
    }

    /**
     * Here the page number comes first and the token second; the same order is kept in the call
     * below.
     */
    public LiveData<List<FriendBean>> fetchFriends(int page, String token, int status,int size) {
        return repository.getFriends( page,token, status,size);
    }

    /**
     * Here the token is the last argument.
     */
    public LiveData<RealIdentityInfo> fetchRealIdentity(String unique_id,String type,String token) {
        return repository.getRealIdentity(unique_id,type, token);
    }

    /**
     * Here the token is again the last argument.
     */
    public LiveData<Boolean> verifyCode(String code, String token) {
        return repository.verifyRealIdentity(code, token);
    }
}
