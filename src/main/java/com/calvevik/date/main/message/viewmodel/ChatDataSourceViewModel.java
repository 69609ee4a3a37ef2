package com.calvevik.date.main.message.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.db.entity.ChatEntity;
import com.calvevik.date.db.repository.ChatRepository;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.im.EmptyPushListener;
import com.calvevik.date.im.PushEventDispatcher;
import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.main.message.bean.GiftInfo;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SessionConfig;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Per-conversation state: the session config, the stored chat entity and gift push events. It
 * registers for IM pushes when constructed and unregisters in onCleared.
 */
public class ChatDataSourceViewModel extends UserDetailsViewModel {

    final MutableLiveData<SessionConfig> sessionConfigLiveData = new MutableLiveData<>();
    final MutableLiveData<ChatEntity> chatEntityLiveData = new MutableLiveData<>();

    private final ChatRepository chatRepository;

    /**
     * The same array is passed to register and unregister. The two calls must list the same event
     * types.
     */
    private final String[] chatMessageTypes = new String[]{"chat_single_message"};
    private Disposable chatDisposable;

    private PushEventDispatcher imListener;
    private boolean subscribed;

    private final SingleLiveData<GiftInfo> giftLiveData = new SingleLiveData<>();
    private final EmptyPushListener giftCallback = new EmptyPushListener() {

        @Override
        public void onOneToOneChatGift(JSONObject data) {
            Logger.debug("onOneToOneChatGiftMsg==>" + data);
            // Payloads that are not valid JSON are dropped without emitting anything. postValue
            // lets the push callback run on any thread.
            if (JsonUtils.isJson(data.toJSONString())){
                GiftInfo giftInfo = JsonUtils.parseObject(data.toJSONString(), GiftInfo.class);
                Logger.debug("onOneToOneChatGiftMsg giftInfo==>" + giftInfo);
                giftLiveData.postValue(giftInfo);
            }
        }
    };

    public ChatDataSourceViewModel(ChatRepository repository) {
        this.chatRepository = repository;
        this.registerImListener();
    }

    public LiveData<SessionConfig> getSessionConfigLiveData() {
        return sessionConfigLiveData;
    }

    public SessionConfig getSessionConfig() {
        return sessionConfigLiveData.getValue();
    }

    public void setSessionConfig(SessionConfig config) {
        sessionConfigLiveData.setValue(config);
    }

    /**
     * On success, the config LiveData gets the server data. On failure, the error message is shown
     * and the config is set to null, so getSessionConfig returns null.
     */
    public void loadSessionConfig(final String toUserId) {
        String accessToken = UserSession.getInstance().getAccessToken();
        LiveData liveData = ((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.oneConverseToUserConfigPath)
                .addParam("access_token", accessToken)
                .addParam("user_id", toUserId))
                .requestLiveData(SessionConfig.class, true);
        if (liveData != null) {
            liveData.observeForever(new Observer<LiveDataRespData<SessionConfig>>() {
                @Override
                public void onChanged(LiveDataRespData<SessionConfig> data) {
                    handleSessionConfig(data);
                }

                public void handleSessionConfig(LiveDataRespData<SessionConfig> result) {
                    if (result.success) {
                        sessionConfigLiveData.setValue(result.mData);
                    } else {
                        // Expects mException to be set whenever success is false.
                        ToastUtils.show((Object) result.mException.getMessage());
                        sessionConfigLiveData.setValue(null);
                    }
                }
            });
        }
    }

    public ChatEntity getChatEntity() {
        return chatEntityLiveData.getValue();
    }

    public LiveData<ChatEntity> getChatEntityLiveData() {
        return chatEntityLiveData;
    }

    /**
     * Publishes the stored chat for this user pair. If none is stored, a blank entity holding only
     * the two ids is inserted and the load runs again. On a query error, the blank entity is
     * published instead.
     */
    public void loadChatData(String fromUserId, String toUserId) {
        Logger.debug("getChatData fromId==>"+fromUserId+": toId="+toUserId);
        final ChatEntity chatEntity = new ChatEntity();
        chatEntity.mFromUserId = fromUserId;
        chatEntity.mSessionId = toUserId;

        // Cancel any earlier load so that two streams never write chatEntityLiveData.
        disposeChatLoad();
        chatDisposable = chatRepository.observeChats(fromUserId, toUserId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatEntity>>() {
                    @Override
                    public void accept(List<ChatEntity> chatList) throws Exception {
                        handleChatList(chatList);
                    }

                    public void handleChatList(List<ChatEntity> chatList) {
                        // Only the first emission is used. Later database changes are not
                        // observed.
                        disposeChatLoad();
                        Logger.debug("getChatData==>" + chatList);
                        if (chatList.size() > 0) {
                            chatEntityLiveData.setValue(chatList.get(0));
                        } else {
                            // no stored session yet: insert one, then load again
                            chatRepository.insertChat(chatEntity)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new Action() {
                                        @Override
                                        public void run() {
                                            // Reload after the insert so that observers get the
                                            // entity as read back from storage.
                                            loadChatData(fromUserId, toUserId);
                                        }
                                    });
                        }
                    }
                }, throwable -> onLoadChatError(chatEntity, throwable));
    }

    /**
     * A query error still gives observers a value: the unsaved entity holding only the two ids.
     */
    private void onLoadChatError(ChatEntity chatEntity, Throwable throwable) throws Exception {
        disposeChatLoad();
        Logger.debug("getChatData==>" + throwable);
        chatEntityLiveData.setValue(chatEntity);
    }

    /**
     * Fire-and-forget write. Only completion is logged, and no result reaches observers.
     */
    public void saveChatEntity(ChatEntity chatEntity) {
        chatRepository.insertChat(chatEntity)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        Logger.debug("addAndReplaceSessionData complete===>");
                    }
                });
    }

    /**
     * Idempotent. The subscribed flag prevents double registration, and the dispatcher is created
     * and wired to giftCallback only once.
     */
    protected void registerImListener() {
        if (!subscribed) {
            subscribed = true;
            if (imListener == null) {
                imListener = new PushEventDispatcher();
                imListener.setPushListener(giftCallback);
            }
            ImEventBus.register(imListener, chatMessageTypes);
        }
    }

    protected void unregisterImListener() {
        // Does nothing unless a registration is active, so calling it twice is harmless.
        if (subscribed && imListener != null) {
            subscribed = false;
            ImEventBus.unregister(imListener, chatMessageTypes);
        }
    }

    public LiveData<GiftInfo> getGiftLiveData() {
        return giftLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposeChatLoad();
        this.unregisterImListener();
    }

    private void disposeChatLoad() {
        if (chatDisposable != null) {
            chatDisposable.dispose();
            chatDisposable = null;
        }
    }

    /** Follows (action "1") or unfollows ("0") the user; the answer is whether it worked. */
    public LiveData<Boolean> changeFollow(String accessToken, String userId, String action) {
        return requestFlag(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath, accessToken, userId, action);
    }

    /** Blacklists (block 1) or releases (0) the user; the answer is whether it worked. */
    public LiveData<Boolean> updateBlacklistState(String accessToken, String userId, int block) {
        return requestFlag(ApiUrls.apiBaseUrl + ApiUrls.userSetBlacklistPath, accessToken, userId, String.valueOf(block));
    }

    private LiveData<Boolean> requestFlag(String url, String accessToken, String userId, String status) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        LiveData<LiveDataRespData<Object>> resp = ((LiveDataRequest) HttpClient.request(url)
                .addParam("access_token", accessToken)
                .addParam("user_id", userId)
                .addParam("status", status))
                .requestLiveData(Object.class, true);
        if (resp == null) {
            result.setValue(false);
            return result;
        }
        resp.observeForever(new Observer<LiveDataRespData<Object>>() {
            @Override
            public void onChanged(LiveDataRespData<Object> data) {
                resp.removeObserver(this);
                result.setValue(data != null && data.success);
            }
        });
        return result;
    }
}
