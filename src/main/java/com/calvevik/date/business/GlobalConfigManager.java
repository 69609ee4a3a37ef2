/*
 * Loads the global config, caches it briefly and exposes the parsed AppConfig plus a LiveData flag
 * reporting each load's outcome. loadGlobalConfig chains fetchConfig (the local cache on a first
 * start, otherwise the network), checkCachedConfig (caches a fresh response or refetches an
 * expired one) and onConfigLoaded (fills the single AppConfig), then posts true or false. The
 * loading flag lets only one chain run at a time, and pendingRefresh carries a refetch decision
 * from checkCachedConfig to onConfigLoaded. It also schedules WorkManager jobs for the config and
 * for ads, and holds a few app-wide switches.
 */
package com.calvevik.date.business;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.business.work.AppAdWorker;
import com.calvevik.date.business.work.GlobalWork;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.http.comm.facade.CommFacade;
import com.calvevik.date.main.http.comm.model.GlobalConfig;
import com.calvevik.date.model.AppBootEvent;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.storage.AppSettings;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlobalConfigManager {

    /**
     * Set while a load chain runs and cleared on both the success and error paths, so the next
     * loadGlobalConfig call can start.
     */
    private final AtomicBoolean loading;
    private final MutableLiveData<Boolean> loadingLiveData;
    private AppConfig appConfig;

    private final MutableLiveData<Event<AppBootEvent>> bootEventLive;

    private boolean switchMatchPop;
    /**
     * Set by checkCachedConfig when it swaps an expired response for a server fetch.
     * onConfigLoaded reads and clears it so that fetch gets its clock offset and is cached.
     */
    private boolean pendingRefresh;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches Holder, and class
     * initialisation runs once even across threads.
     */
    private static final class Holder {
        static final GlobalConfigManager instance = new GlobalConfigManager();
    }

    private GlobalConfigManager() {
        this.loading = new AtomicBoolean(false);
        this.loadingLiveData = new MutableLiveData<>();
        this.bootEventLive = new MutableLiveData<>();
    }

    public void setSwitchMatchPop(boolean switchMatchPop){
        Logger.info("switchMatchPopState ===" + switchMatchPop);
        this.switchMatchPop = switchMatchPop;
    }
    public boolean isSwitchMatchPop() {
        return switchMatchPop;
    }

    /**
     * LiveData.setValue must run on the main thread. Each post is wrapped in a new Event.
     */
    public void postBootEvent(AppBootEvent event) {
        bootEventLive.setValue(new Event<>(event));
    }

    /** Same as getAppConfig. */
    public AppConfig getConfig() {
        return getAppConfig();
    }

    /** Same as getLoadingLiveData: true once a load has succeeded, false when it failed. */
    public LiveData<Boolean> getConfigState() {
        return getLoadingLiveData();
    }

    /** Same as loadGlobalConfig. */
    public void refreshConfig(boolean first) {
        loadGlobalConfig(first);
    }

    /** After the first ad list arrives, the list is refreshed periodically by AppAdWorker. */
    public void onAdvertisingLoaded() {
        enqueueAdWork();
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public static GlobalConfigManager getInstance() {
        return Holder.instance;
    }

    /**
     * Flips the persisted style, then posts MsgEvent 119 carrying the new value so listeners can
     * restyle.
     */
    public void toggleSimpleStyle() {
        boolean style = !AppSettings.getInstance().isSimpleStyle();
        AppSettings.getInstance().setAppStyle(style);
        MsgEvent msgEvent = new MsgEvent(119);
        msgEvent.isSimpleStyle = style;
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * Called from the subscription callbacks; LiveData.setValue must run on the main thread.
     */
    private void postLoading(boolean loaded) {
        loadingLiveData.setValue(loaded);
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public void enqueueGlobalConfigWork() {

        final WorkManager workManager = WorkManager.getInstance(BaseApplication.getInstance());

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GlobalWork.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());

        // REPLACE cancels any still-pending request with this name, so only the newest one runs,
        // and only once a network connection exists.
        workManager.enqueueUniqueWork("GlobalConfigManager", ExistingWorkPolicy.REPLACE, builder.build());
    }

    public void enqueueAdWork() {

        final WorkManager workManager = WorkManager.getInstance(BaseApplication.getInstance());

        // Repeats about every 16 minutes, with a 6-minute flex window at the end of each period.
        // KEEP leaves an existing schedule untouched, so repeated calls do not restart the timer.
        final PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(AppAdWorker.class, 16, TimeUnit.MINUTES, 6, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());

        workManager.enqueueUniquePeriodicWork("AppAdWorker", ExistingPeriodicWorkPolicy.KEEP, builder.build());
    }

    public void loadGlobalConfig(boolean first) {

        // A call made while a load is running returns at once and posts nothing; its result comes
        // from the running load.
        if (!loading.compareAndSet(false, true)) {
            return;
        }

        // Captured before the request so the request's duration can be subtracted when the clock
        // offset is computed.
        final long now = System.currentTimeMillis();

        Single.fromObservable(fetchConfig(first))
                .flatMap(resp -> checkCachedConfig(now, first, resp))
                .map(resp -> onConfigLoaded(now, resp))
                .compose(new ResponseTransformer<>())
                .subscribe(s -> onLoadSuccess(s), e -> onLoadError(e));
    }

    /**
     * A successful response with info is either cached, when it has no expiry, or refetched from
     * the server, when it has expired and this is not a first start with network available.
     * Otherwise it passes through unchanged.
     */
    private SingleSource<HttpResp<GlobalConfig>> checkCachedConfig(long now, boolean first, HttpResp<GlobalConfig> resp) throws Exception{
        if (resp.isSuccessful() && resp.getInfo() != null) {

            final GlobalConfig config = resp.getInfo();
            final long end = config.getExpireTime();

            Logger.debug("\u7f13\u5b58\u6570\u636e======>" + end);

            // Copies written by cacheConfig carry a non-zero expiry, so zero marks a response that
            // did not come from the cache.
            if (end == 0) {// no expiry set: fresh from the server, so cache it
                // Example: start 1000, server timestamp 5000, local time 1200 at this line gives
                // 5000 - 1200 - 200 = 3600. That is the server-minus-local gap, less the time the
                // request took.
                config.locServiceDiffTime = config.getTimestamp() - System.currentTimeMillis() - (System.currentTimeMillis() - now);
                cacheConfig(config);
            } else if (System.currentTimeMillis() > end) {  // cached copy has expired
                // On a first start an expired cached copy is still used. A refetch happens only on
                // later loads, and only with network available.
                if (!first && NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    pendingRefresh = true;

                    return Single.fromObservable(fetchRemoteConfig());
                }
            }

            return Single.just(resp);
        }

        // A failed or empty response becomes an empty HttpResp, which onConfigLoaded maps to
        // false.
        return Single.just(new HttpResp<>());
    }

    private Boolean onConfigLoaded(long now, HttpResp<GlobalConfig> response) throws Exception {

        // The flag is read and cleared before the failure check, so it cannot carry over to the
        // next load.
        final boolean pRefresh = pendingRefresh;
        pendingRefresh = false;

        if (!response.isSuccessful() || response.getInfo() == null) {
            return false;
        }

        GlobalConfig config = response.getInfo();
        if (pRefresh) { // refreshed from the server after the cache expired
            config.locServiceDiffTime = config.getTimestamp() - System.currentTimeMillis() - (System.currentTimeMillis() - now);
            cacheConfig(config);
        }

        // One AppConfig is created and then reused; later loads overwrite its fields in place.
        if (appConfig == null) {
            appConfig = new AppConfig();
        }

        appConfig.load(config);

        return true;
    }

    /**
     * result is false when the response was unsuccessful, so success here means only that the
     * chain did not throw.
     */
    private void onLoadSuccess(Boolean result) throws Exception {
        loading.set(false);
        postLoading(result);
    }

    private void onLoadError(Throwable throwable) throws Exception {
        postLoading(false);
        loading.set(false);
    }

    private void cacheConfig(GlobalConfig config) {
        // Sets the expiry to 60 s from now before serialising, so checkCachedConfig can later tell
        // cached copies from fresh ones.
        config.setExpireTime(System.currentTimeMillis() + 60 * 1000);  //60s
        String content = JsonUtils.toJson(config);
        CacheManager.getInstance().getCache().put("global_config_params", content);
    }

    private Observable<HttpResp<GlobalConfig>> fetchConfig(boolean first) {

        // The cache is tried only on a first start. A missing, non-JSON or unparsable entry falls
        // through to the network.
        if (first) {
            String json = CacheManager.getInstance().getCache().get("global_config_params");

            HttpResp<GlobalConfig> resp = new HttpResp<>();
            if (!TextUtils.isEmpty(json) && JsonUtils.isJson(json)) {
                resp.setCode(ApiUrls.environmentType);
                try {
                    resp.setInfo(JsonUtils.fromJson(json, GlobalConfig.class));
                    return Observable.just(resp);
                } catch (Exception ignored) {
                }
            }
        }

        return fetchRemoteConfig();
    }

    private Observable<HttpResp<GlobalConfig>> fetchRemoteConfig() {
        CommFacade facade = new CommFacade();
        facade.config();
        return facade.config().fetchConfig();
    }

}
