/*
 * Moderates outgoing chat messages before they are really sent. A message is first saved locally
 * with unread counting off, and its uuid is recorded in a session table. Text and media messages
 * then wait in two separate FIFO queues, each guarded by its own checking flag, so at most one
 * text and one media message are verified at a time. Verification either replays a result stored
 * in the message's local extension or asks a remote moderation service, whose audio answers are
 * then polled through a main-thread query queue. Passing or filtered messages go through a server
 * permission check and are sent via LiveDataHub; failures mark the message failed and post a
 * MsgVerifyResult, and each finished path must call releaseChecking or scheduleNext or that queue
 * stays blocked.
 */
package com.calvevik.date.main.message.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.SchedulerTransformer;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.db.entity.SessionEntity;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.db.repository.SessionRepository;
import com.calvevik.date.dialog.FirstRechargeDialogFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.MsgDetectionState;
import com.calvevik.date.main.bean.MsgResult;
import com.calvevik.date.main.bean.MsgVerifyResult;
import com.calvevik.date.main.home.recommend.RecommendLikeHelper;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.bean.MediaRequestBean;
import com.calvevik.date.message.util.PathUtil;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.tools.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 消息内容校验类
 */
public class MessageVerifier {
    /**
     * Subscription to the session table started by updateLocalMsgState; it is disposed on the
     * first result or error, so each call scans the table once.
     */
    private Disposable localUpdateDisposable;

    /**
     * Set after the first successful scan; later updateLocalMsgState calls then report true at
     * once without touching the database.
     */
    private boolean sessionsCleared;
    /**
     * Created lazily by getDatabase; use that getter rather than this field.
     */
    private SessionRepository database;
    /**
     * Text messages waiting for verification, oldest first; every access locks on the queue object
     * itself.
     */
    private final LinkedList<IMMessage> textQueue = new LinkedList<>();
    /**
     * Image and audio messages share this queue and the single mediaChecking flag, so an image
     * waits behind an audio message and the other way round.
     */
    private final LinkedList<IMMessage> mediaQueue = new LinkedList<>();
    /**
     * Media results that the moderation service answers asynchronously; new requests join at the
     * back, and entries the service still reports as processing are pushed back to the front so
     * they are polled again next.
     */
    private final LinkedList<MediaRequestBean> pendingQueries = new LinkedList<>();

    /**
     * True while a text message is in verification; verifyNext starts nothing while it is set, and
     * releaseChecking clears it.
     */
    private final AtomicBoolean textChecking = new AtomicBoolean(false);
    /**
     * Same role as textChecking, for any non-text type that verifyNext or releaseChecking handles.
     */
    private final AtomicBoolean mediaChecking = new AtomicBoolean(false);

    /**
     * Server switch state per message type; when null, fetchStateThenVerify requests it and caches
     * the answer through setDetectionState.
     */
    private MsgDetectionState detectionState;
    /**
     * True while a queryMediaResult request is running; scheduleQuery and queryRunnable do nothing
     * while it is set, and only scheduleNext clears it.
     */
    private boolean querying;
    /**
     * Read only by setEnvName when a message has no env of its own.
     */
    private int envCode;

    //设置消息审核开关
    public void setDetectionState(MsgDetectionState detectionState) {
        this.detectionState = detectionState;
    }

    //设置当前所处环境
    public void setEnvCode(int envCode) {
        this.envCode = envCode;
    }

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily
     * and once by the JVM.
     */
    public static MessageVerifier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MessageVerifier() {
    }

    /**
     * Builds the repository from the application instance on first use and reuses it afterwards.
     */
    private SessionRepository getDatabase() {
        if (database == null) {
            database = RepositoryFactory.getSessionRepository(MainApplication.getInstance());
        }
        return database;
    }

    /**
     * 消息是否可以校验
     * (音视频通话、提示、通知消息除外， 其他消息都归类校验 )
     */
    public boolean isVerifiable(IMMessage message) {
        // Only audio/video calls, tips and notifications are excluded; every other type, custom
        // ones included, counts as verifiable.
        return message.getMsgType() != MsgTypeEnum.nrtc_netcall
                && message.getMsgType() != MsgTypeEnum.tip
                && message.getMsgType() != MsgTypeEnum.notification;
    }

    /**
     * 只对发送的自己消息有效,检测是否被屏蔽了
     * 只处理异常消息(未校验通过的消息 和被拒绝的消息)
     */
    public boolean isBlocked(IMMessage message) {
        // Incoming and non-verifiable messages are never reported as blocked; only the states
        // stored by markState can block an outgoing one.
        if (message == null) {
            return false;
        }
        if (message.getDirect() == MsgDirectionEnum.Out) {
            if (!isVerifiable(message)) {
                return false;
            } else {
                Map<String, Object> extension = message.getLocalExtension();
                boolean blocked = false;
                if (extension != null && extension.containsKey("msg_state")) {
                    Object object = extension.get("msg_state");
                    String filteredContent = null;
                    if (object instanceof Integer) {
                        int state = (int) object;
                        if (extension.containsKey("filter_txt")) {
                            filteredContent = (String) extension.get("filter_txt");
                        }
                        // A stored filtered text with real characters means the text was rewritten
                        // and sent, so it does not block; only a missing or all-asterisk filter
                        // text lets state 2 or 3 block. Example: msg_state 3 with filter_txt "***"
                        // is blocked, msg_state 3 with "hi ***" is not.
                        if (filteredContent == null || filteredContent.matches("^(\\*)+$")) {
                            if (state == 2
                                    || state == 3) {
                                blocked = true;
                            }
                        }
                    }
                }
                return blocked;
            }
        } else {
            return false;
        }
    }

    /**
     * 存储到本地
     *
     * @param message:需要校验的消息
     * @param sendAfter     是否需要跳过审核
     */
    public void saveLocally(IMMessage message, boolean sendAfter) {
        // Unread counting is turned off for the pending copy so it does not raise unread counts
        // while it waits; sendMessage turns it back on before the real send.
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
            message.setConfig(config);
        }
        config.enableUnreadCount = false;
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, false, System.currentTimeMillis()).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                handleSaveResult(code, result, exception);
            }

            private void handleSaveResult(int code, Void result, Throwable exception) {
                // 200 is the SDK's success code; on any other code the message is neither recorded
                // nor queued, and only a log line remains.
                if (code == 200) {
                    //添加到数据库
                    saveToDb(message);
                    Logger.info("保存消息到本地成功===");
                    if (sendAfter) {
                        // Skips moderation and goes straight to the server permission check with
                        // clientReport true, so its completion touches neither queue flag.
                        requestSendPermission(message, false, true);
                    } else {
                        MsgTypeEnum msgType = message.getMsgType();
                        if (msgType == MsgTypeEnum.text) {
                            addTextMsg(message);
                        } else if (isMediaType(msgType)) {
                            addMediaMsg(message);
                        }
                        // Types other than text, image and audio are not queued here; verifyNext
                        // treats every non-text type as media, so this call only starts the media
                        // queue if it is idle.
                        verifyNext(msgType);
                    }
                } else {
                    Logger.info("保存消息到本地失败 erCode===" + code);
                }
            }
        });
    }

    /**
     * 提交校验 步骤一 将消息存入本地
     */
    public void submitForVerify(IMMessage message) {
        // Public entry point: save locally, then queue and verify.
        saveLocally(message, false);
    }

    /**
     * 存储校验数据到数据库
     */
    private void saveToDb(IMMessage message) {
        // Runs on the io scheduler and only logs on completion; the row is keyed by uuid, which
        // deleteFromDb uses to remove it.
        getDatabase().saveSession(new SessionEntity(message.getSessionId(), message.getFromAccount(), message.getUuid()))
                .subscribeOn(Schedulers.io()).subscribe(new Action() {
            @Override
            public void run() {
                Logger.info("saveMsgToDb success===========>");
            }
        });
    }

    /**
     * 从数据库中根据消息唯一id 删除当前消息
     */
    private void deleteFromDb(IMMessage message) {
        // Called when a message is sent or marked failed, so rows still in the table belong to
        // messages whose verification was interrupted.
        getDatabase().deleteSession(message.getUuid()).subscribeOn(Schedulers.io()).subscribe(new Action() {
            @Override
            public void run() {
                Logger.info("deleteMsgFromDb success===========>");
            }
        });
    }

    /**
     * 更新本地数据库Session
     */
    public LiveData<Boolean> updateLocalMsgState() {
        // The returned value is a completion signal only: true is set when the scan was already
        // done, when it finishes and on error.
        SingleLiveData<Boolean> liveData = new SingleLiveData<>();
        if (sessionsCleared) {
            liveData.setValue(true);
            Logger.info("updateLocMsgState completed==========>");
            return liveData;
        }
        // Disposes any earlier scan so only one subscription to the table exists.
        cancelLocalUpdate();
        localUpdateDisposable = getDatabase().observeSessions()
                .map(new Function<List<SessionEntity>, Boolean>() {
                    @Override
                    public Boolean apply(List<SessionEntity> entities) throws Exception {
                        Logger.info("updateLocMsgState sessionEntities==" + entities.size() + ": " + Thread.currentThread().getName());
                        int size;
                        boolean ignore = false;
                        if ((size = entities.size()) > 0) {
                            List<String> idList = new ArrayList<>(size);
                            for (SessionEntity entity : entities) {
                                idList.add(entity.mMsgUid);
                            }
                            // One blocking query for all collected uuids.
                            List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(idList);
                            if (messages != null && messages.size() > 0) {
                                //进行移除 更改状态 避免被重复查询
                                for (IMMessage message : messages) {
                                    if (message.getStatus() == MsgStatusEnum.sending) {
                                        //更新消息发送状态
                                        setStatusFail(message);
                                    }
                                }
                                ignore = true;
                            }
                        }
                        // False when the table is empty or none of its uuids resolve to a message;
                        // the table is then kept.
                        return ignore;
                    }
                })
                .compose(new SchedulerTransformer<>())
                .subscribe(ignore -> onLocalStateUpdated(liveData, ignore), error -> onLocalStateError(liveData, error));
        return liveData;
    }

    private void onLocalStateUpdated(SingleLiveData<Boolean> liveData, Boolean ignore) throws Exception {
        // Disposing first stops further emissions of the observed table, such as the change
        // clearSessions makes below, from running the scan again.
        cancelLocalUpdate();
        liveData.setValue(true);
        // From now on updateLocalMsgState returns at once.
        sessionsCleared = true;
        if (ignore) {
            //清空整个本地数据库
            getDatabase().clearSessions()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action() {
                        @Override
                        public void run() {
                            Logger.info("deleteAllSession complete=======>");
                        }
                    });
        } else {
            Logger.info("updateLocMsgState 没有可删除的数据=======>");
        }
    }

    /**
     * An error still reports true, but sessionsCleared stays false, so the next call scans again.
     */
    private void onLocalStateError(SingleLiveData<Boolean> liveData, Throwable throwable) throws Exception {
        cancelLocalUpdate();
        liveData.setValue(true);
    }

    /**
     * Safe to call repeatedly; the field is nulled after disposing.
     */
    private void cancelLocalUpdate() {
        if (localUpdateDisposable != null) {
            localUpdateDisposable.dispose();
            localUpdateDisposable = null;
        }
    }

    /**
     * 走一次队列
     */
    private void verifyNext(MsgTypeEnum msgType) {
        // Any non-text type selects the media flag and the media queue.
        AtomicBoolean checking = msgType == MsgTypeEnum.text ? textChecking : mediaChecking;
        // While a message of this kind is being verified nothing is polled; the new message stays
        // queued until the releaseChecking that ends the current one calls back here.
        if (!checking.get()) {
            IMMessage message;
            if (msgType == MsgTypeEnum.text) {
                message = pollTextMsg();
            } else {
                message = pollMediaMsg();
            }
            if (message != null) {
                // The flag is set before runVerification so a verifyNext arriving from another
                // save callback cannot start a second verification.
                checking.set(true);
                runVerification(message);
            } else {
                // An empty queue leaves the flag false, so the next added message starts right
                // away.
                Logger.info("没有可校验的消息 msgType===========>" + msgType);
            }
        } else {
            Logger.info("当前正在进行校验 msgType===========>" + msgType);
        }
    }

    //取出文本消息
    private IMMessage pollTextMsg() {
        // Locking on the queue object matches addTextMsg.
        synchronized (textQueue) {
            return textQueue.pollFirst();
        }
    }

    //取出媒体消息
    private IMMessage pollMediaMsg() {
        // Locking on the queue object matches addMediaMsg.
        synchronized (mediaQueue) {
            return mediaQueue.pollFirst();
        }
    }

    //添加到媒体消息队列
    private void addMediaMsg(IMMessage message) {
        // New media go to the back and are polled from the front.
        synchronized (mediaQueue) {
            mediaQueue.addLast(message);
        }
    }

    //添加到文本消息队列
    private void addTextMsg(IMMessage message) {
        // New text goes to the back and is polled from the front.
        synchronized (textQueue) {
            textQueue.addLast(message);
        }
    }

    /**
     * 执行具体校验方法
     */
    private void runVerification(IMMessage message) {
        //先看本地扩展字段是否有 当前消息 校验结果
        MsgTypeEnum msgType = message.getMsgType();
        // A non-null result means msg_state was already stored, as on a resend or after a restart.
        MsgResult result = parseLocalResult(message);
        if (result != null) {
            Logger.info("该条消息已校验过==================>");
            //表示已经处理过此消息
            handleVerifyResult(JSONObject.toJSONString(result), message, true, false);
        } else {
            //1.音频消息
            if (msgType == MsgTypeEnum.audio) {
                //如果走默认审核 则先获取服务器开关结果
                if (useDefaultDetection) {
                    // With default detection the server's per-type switches decide between
                    // moderating and sending directly.
                    fetchStateThenVerify(message);
                } else {
                    verifyAudio(message);
                }
            } else if (msgType == MsgTypeEnum.image) {                  //2.图片消息
                if (useDefaultDetection) {
                    fetchStateThenVerify(message);
                } else {
                    verifyImage(message);
                }
            } else if (msgType == MsgTypeEnum.text) {                   //3.文字消息
                if (useDefaultDetection) {
                    fetchStateThenVerify(message);
                } else {
                    submitTextCheck(message);
                }
            } else {
                // Any other type cannot be moderated, so it fails with -1 and the flag is released
                // so the queue moves on.
                Logger.error("消息类型不匹配=========>");
                markSendFailed(message, -1);
                releaseChecking(message);
            }
        }
    }

    /*************************预处理文件 加入到线程池中请求**********************/
    //校验图片
    private void verifyImage(IMMessage message) {
        // Posts -6 and stores detect_state 5 before the request starts.
        markVerifying(message, true);
        // Runs on the work executor because submitImageCheck reads and Base64-encodes the whole
        // file before sending.
        TaskExecutor.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                submitImageCheck(message);
            }
        });
    }

    //校验语音
    private void verifyAudio(IMMessage message) {
        // Same pattern as verifyImage: mark as verifying, then read and upload the file off the
        // calling thread.
        markVerifying(message, true);
        TaskExecutor.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //发起请求检测消息是否有危险内容
                submitAudioCheck(message);
            }
        });
    }

    /**
     * Starts as true and is not assigned anywhere else in this class, so runVerification routes
     * audio, image and text through fetchStateThenVerify.
     */
    private boolean useDefaultDetection = true;

    /**
     * 从服务端获取当前可以审核的 审核状态 获取服务器开关结果
     * 自己决定是否走默认审核
     */
    private void fetchStateThenVerify(IMMessage message) {
        MsgTypeEnum msgType = message.getMsgType();
        // A cached state is reused; otherwise it is fetched once and cached by onDetectionState
        // for later messages.
        if (detectionState != null) {
            Logger.info("getServiceMsgDetectionState 以获取到消息检测状态=======>");
            verifyByState(detectionState, msgType, message);
        } else {
            LiveDataRequest request = HttpClient.request(ApiUrls.anchorUrl(ApiUrls.mediaAuthOnOffInfoPath));
            request.addParam("access_token", UserSession.getInstance().getAccessToken());
            request.requestResult(new HttpCallback2<MsgDetectionState>() {
                @Override
                public void onSuccess(MsgDetectionState data) {
                    onDetectionState(data);
                }

                @Override
                public void onError(ApiException e) {
                    // The error text is shown only when non-empty; the message fails with -1, and
                    // because detectionState stays null the next message fetches the switches
                    // again.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        ToastUtils.show(e.getMessage());
                    }
                    markSendFailed(message, -1);
                    // Releasing the flag lets the next queued message of the same kind start.
                    releaseChecking(message);
                }

                public void onDetectionState(MsgDetectionState data) {
                    setDetectionState(data);
                    verifyByState(data, msgType, message);
                }
            });
        }
    }

    /**
     * An enabled switch sends the message to moderation; a disabled one skips it and goes to
     * checkAndSend with onQuery false, so completion releases the queue flag.
     */
    private void verifyByState(MsgDetectionState detectionState, MsgTypeEnum msgType, IMMessage message) {
        if (msgType == MsgTypeEnum.audio) {
            if (detectionState.enabled(detectionState.voiceStatus)) {
                //进行语音审核
                verifyAudio(message);
            } else {
                //跳过审核上传到服务端
                checkAndSend(message, false);
            }
        } else if (msgType == MsgTypeEnum.image) {
            if (detectionState.enabled(detectionState.pictureStatus)) {
                //进行图片审核
                verifyImage(message);
            } else {
                //跳过审核上传到服务端
                checkAndSend(message, false);
            }
        } else if (msgType == MsgTypeEnum.text) {
            if (detectionState.enabled(detectionState.textStatus)) {
                //进行文本审核
                submitTextCheck(message);
            } else {
                //跳过审核上传到服务端
                checkAndSend(message, false);
            }
        }

    }

    //解析本地存储的结果 防止重发/启动时 对消息查询重复校验
    private MsgResult parseLocalResult(IMMessage message) {
        // Rebuilds a response-shaped result from stored fields with code 1100, so
        // handleVerifyResult treats it as a successful answer. State 1 maps to "PASS", 2 to
        // "REVIEW", 3 to "REJECT" and any other integer to an empty level.
        Map<String, Object> localExtension = message.getLocalExtension();
        Logger.info("checkMsg  localExtension ==>" + localExtension);
        MsgResult result = null;
        if (localExtension != null && localExtension.containsKey("msg_state")) {
            result = new MsgResult();
            result.code = 1100;
            Object object = localExtension.get("msg_state");
            if (object instanceof Integer) {
                int state = (int) object;
                if (localExtension.containsKey("filter_txt")) {
                    String filteredContent = (String) localExtension.get("filter_txt");
                    result.auxInfo = new MsgResult.AuxInfoBean();
                    result.auxInfo.filteredText = filteredContent;
                }
                result.riskLevel = state == 1 ? "PASS" :
                        (state == 2 ? "REVIEW" : (state == 3 ? "REJECT" : ""));
            }
        }
        return result;
    }

    /**
     * 提交音频到数美接口
     */
    private void submitAudioCheck(IMMessage message) {
        // The btId, built by encodeId from the sender account plus the current time, is what
        // queryMediaResult later uses to poll this audio result.
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        JSONObject json = new JSONObject();
        json.put("accessKey", "YOUR_ACCESS_KEY");
        json.put("type", "POLITICS_PORN_AD");
        json.put("appId", "default");
        String id = PathUtil.encodeId(message.getFromAccount() + System.currentTimeMillis());
        json.put("btId", id);
        JSONObject dataJson = new JSONObject();
        dataJson.put("tokenId", message.getFromAccount());
        // The whole audio file goes in the body as Base64, declared as aac; a null here means the
        // file could not be read.
        dataJson.put("content", imageToBase64(attachment.getPath()));//传音频 base64编码
        JSONObject infoJson = new JSONObject();
        infoJson.put("format", "aac");
        dataJson.put("formatInfo", infoJson);
        json.put("data", dataJson);
        // The service is also given a callback URL on the app's own API, with the sender uid and
        // scene as callback parameters.
        json.put("callback", ApiUrls.apiUrl("/shumei/audio"));
        JSONObject paramJson = new JSONObject();
        paramJson.put("uid", message.getFromAccount());
        paramJson.put("scene", "私聊");
        json.put("callbackParam", paramJson);
        // Timeouts of 2 s; the error path fails the message with -1 and releases the media flag.
        LiveDataRequest request = HttpClient.request("http://api-audio-bj.fengkongcloud.com/v2/saas/anti_fraud/audio");
        request.setBody(json.toString()).setConnectTimeout(2000L)
                .setReadTimeout(2000L).setWriteTimeout(2000L).setMethod(1);
        request.requestResult(new HttpCallback2<String>() {
            @Override
            public void onSuccess(String data) {
                handleResult(data);
            }

            @Override
            public void onError(ApiException e) {
                onVerifyError(e, message);
            }

            private void handleResult(String result) {
                // sync false: a 1100 answer does not decide the audio, it queues a poll for the
                // result instead.
                handleVerifyResult(result, message, false, false);
            }
        });
    }

    /**
     * 提交文本数据到数美服务器
     */
    private void submitTextCheck(IMMessage message) {
        // The receiver's session id goes in extra and the sender account is the tokenId.
        JSONObject extraJson = new JSONObject();
        extraJson.put("receiveTokenId", message.getSessionId());
        JSONObject dataJson = new JSONObject();
        dataJson.put("text", message.getContent());
        dataJson.put("tokenId", message.getFromAccount());
        dataJson.put("extra", extraJson);
        JSONObject paramJson = new JSONObject();
        paramJson.put("accessKey", "YOUR_ACCESS_KEY");
        paramJson.put("appId", "default");
        paramJson.put("eventId", "message");
        paramJson.put("type", "ALL");
        paramJson.put("data", dataJson);
        LiveDataRequest request = HttpClient.request("http://api-text-bj.fengkongcloud.com/text/v4");
        // Timeouts of 1 s, so a slow text check soon ends in onVerifyError and a -1 failure.
        request.setConnectTimeout(1000L).setReadTimeout(1000L).setWriteTimeout(1000L)
                .setMethod(1).setBody(paramJson.toString());
        request.requestResult(new HttpCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            @Override
            public void onError(ApiException e) {
                onVerifyError(e, message);
            }

            private void handleResult(String result) {
                // sync true: the text answer decides the message immediately.
                handleVerifyResult(result, message, true, false);
            }
        });
    }

    /**
     * 同步提交图片数据到数美服务器
     */
    private void submitImageCheck(IMMessage message) {
        // Called on the work executor because the whole image file is read here.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        JSONObject dataJson = new JSONObject();
        dataJson.put("img", imageToBase64(attachment.getPath()));
        dataJson.put("tokenId", message.getFromAccount());
        JSONObject paramJson = new JSONObject();
        paramJson.put("accessKey", "YOUR_ACCESS_KEY");
        paramJson.put("appId", "default");
        paramJson.put("eventId", "message");
        paramJson.put("type", "POLITICS_PORN_VIOLENCE_AD");
        paramJson.put("data", dataJson);
        LiveDataRequest request = HttpClient.request("http://api-img-bj.fengkongcloud.com/image/v4");
        // Timeouts of 5 s, longer than the text and audio submits.
        request.setConnectTimeout(5000L).setReadTimeout(5000L).setWriteTimeout(5000L)
                .setMethod(1).setBody(paramJson.toString());
        request.requestResult(new HttpCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            @Override
            public void onError(ApiException e) {
                onVerifyError(e, message);
            }

            private void handleResult(String result) {
                // sync true, so an image answer with code 1100 is decided at once rather than
                // queued for polling.
                handleVerifyResult(result, message, true, false);
            }
        });
    }

    /**
     * 在消息本地扩展字段中记录检测状态 并通知UI层
     */
    private void markVerifying(IMMessage message, boolean detectState) {
        // msgState -6 is posted with uuid and type so observers can show the verifying state.
        MsgVerifyResult result = new MsgVerifyResult();
        result.msgState = -6;
        HashMap<String, Object> extraMap = new HashMap<>(1);
        // 5 when verifying starts, 6 when sendMessage finishes it; merging persists it through
        // updateIMMessage.
        extraMap.put("detect_state", detectState ? 5 : 6);
        mergeLocalExtension(message, extraMap);
        result.msgUid = message.getUuid();
        result.msgType = message.getMsgType().getValue();
        LiveDataHub.getInstance().postResult(result);
    }

    /**
     * Used for audio files as well as images; returns null for an empty path or any exception
     * while reading.
     */
    public static String imageToBase64(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(imagePath);
            // The buffer is sized from available() and filled by one read; the read count is only
            // logged.
            byte[] data = new byte[is.available()];
            int result = is.read(data);
            Logger.info("imageToBase64 read=" + result);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //处理图片 音频 文本校验结果
    private void handleVerifyResult(String result, IMMessage message, boolean sync, boolean onQuery) {
        // The same parse is used for live answers, replayed local results and query results.
        MsgResult msgResult = JSONObject.parseObject(result, MsgResult.class);
        // 1100 is the success code used throughout; any other code fails the message with -1.
        if (msgResult.code == 1100) {
            // Stays empty unless a text answer carries filtered text, so markState then stores no
            // filter_txt.
            String filterText = "";
            if (message.getMsgType() == MsgTypeEnum.text) {
                // Missing, empty or all-asterisk filtered text falls through to the normal
                // verdict. Otherwise the message is sent with the filtered text: "REVIEW" stores
                // state 2, any other level 3. Example: "hi badword" filtered to "hi ***" is stored
                // as 3 and sent as "hi ***".
                if (msgResult.auxInfo == null
                        || msgResult.auxInfo.filteredText == null
                        || TextUtils.isEmpty(filterText = msgResult.auxInfo.filteredText)
                        || filterText.matches("^(\\*)+$")) {
                    Logger.info("successResult  filterText=====>" + filterText);
                } else {
                    if ("REVIEW".equals(msgResult.riskLevel)) {
                        markState(message, 2, filterText);
                    } else {
                        markState(message, 3, filterText);
                    }
                    //替换*
                    Map<String, Object> riskExtension = new HashMap<>(1);
                    // risk_type 1 travels with the sent message in its remote extension.
                    riskExtension.put("risk_type", 1);//1：文本
                    mergeRemoteExtension(message, riskExtension);
                    // Content is replaced before checkAndSend, so the filtered text is what gets
                    // sent.
                    message.setContent(filterText);
                    //含有脏话 直接发送出去
                    checkAndSend(message, onQuery);
                    return;
                }
            }
            //判断是否需要异步请求
            if (sync || onQuery) {
                Logger.info("校验内容成功===>" + message.getMsgType());
                String riskLevel = msgResult.riskLevel;
                if ("PASS".equals(riskLevel)) {
                    //1：审核通过
                    Logger.info("校验内容 通过===> " + message.getMsgType());
                    // PASS stores state 1; the send path later ends the queue step.
                    markState(message, 1, filterText);
                    checkAndSend(message, onQuery);
                } else {
                    //2：表示审核需要复审/审核出现问题
                    if ("REVIEW".equals(riskLevel)) {
                        Logger.info("校验内容结果 需要审核 ===> " + message.getMsgType());
                        markState(message, 2, filterText);
                    } else {
                        //3：被拒绝 不需要发送
                        markState(message, 3, filterText);
                    }
                    // REVIEW and every other non-PASS level end the same way: failure -2 and a
                    // risk report.
                    Logger.info("校验内容结果 被拒绝===> " + message.getMsgType());
                    markSendFailed(message, -2);
                    //风险信息 上报接口
                    reportRisk(message, riskLevel, msgResult.riskDescription, msgResult.requestId);
                    // A query-driven verdict moves the query queue on; a direct one clears the
                    // message-type flag.
                    if (onQuery) {
                        //如果是在请求队列 继续分发下一个任务
                        scheduleNext();
                    } else {
                        //未在请求队列 释放锁
                        releaseChecking(message);
                    }
                }
            } else {
                Logger.info("数美接口请求成功 当前为异步任务========>");
                //需要异步请求结果 加入待查询队列
                releaseChecking(message);
                pendingQueries.addLast(new MediaRequestBean(msgResult.requestId, message, msgResult.btId));
                // First poll after 1 s for audio and 5 s for other types.
                long initialDelay = message.getMsgType() == MsgTypeEnum.audio ? 1000 : 5000;
                // If a query is already running nothing is posted; the new entry is reached
                // through scheduleNext after that query ends.
                scheduleQuery(initialDelay);
            }
        } else {
            //非成功状态 标记为发送失败
            markSendFailed(message, -1);
            if (onQuery) {
                //如果是在请求队列 继续分发下一个任务
                scheduleNext();
            } else {
                //未在请求队列 释放锁
                releaseChecking(message);
            }
        }
    }

    //在远程扩展字段存储值
    public void mergeRemoteExtension(IMMessage message, Map<String, Object> extension) {
        // New keys override existing ones in a copy; with no existing extension the given map
        // itself is set. Unlike mergeLocalExtension, nothing is persisted here; the change goes
        // out with the send.
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null) {
            Map<String, Object> newExtension = new HashMap<>(remoteExtension);
            newExtension.putAll(extension);
            extension = newExtension;
        }
        message.setRemoteExtension(extension);
    }

    /**
     * 有风险信息 上报接口
     *
     * @param riskLevel:审核类型
     * @param riskDescription:审核描述
     */
    private void reportRisk(IMMessage message, String riskLevel, String riskDescription, String requestId) {
        // Only text (1) and image (2) are reported; audio maps to -1 and sends nothing.
        int contentType;
        if (message.getMsgType() == MsgTypeEnum.text) {
            //1：文字
            contentType = 1;
            //图片信息提交 2
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            contentType = 2;
        } else {
            contentType = -1;
        }
        if (contentType != -1) {
            HttpParams params = new HttpParams();
            params.put("access_token", UserSession.getInstance().getAccessToken());
            params.put("type", String.valueOf(contentType));//1：文字
            params.put("scene", "私聊");
            params.put("risklevel", riskLevel);
            params.put("riskDescription", riskDescription);
            // Text reports its content, images their moderation requestId.
            if (contentType == 1) {
                params.put("content", message.getContent());
            } else {
                params.put("content", requestId);
            }
            LiveDataRequest request = HttpClient.request(ApiUrls.apiUrl("/common/shumei/userSub"));
            request.setParams(params);

            // The report's outcome is only logged and does not affect the message.
            request.requestResult(new HttpCallback2<String>() {
                @Override
                public void onSuccess(String data) {
                    handleResult(data);
                }

                @Override
                public void onError(ApiException e) {
                    Logger.info("ApiException==" + e);
                }

                private void handleResult(String data) {
                    Logger.info("=====>" + data);
                }
            });
        }
    }

    //记录审核结果
    private void markState(IMMessage message, int msgState, String filterText) {
        // msg_state is read back by parseLocalResult and isBlocked; filter_txt is stored only when
        // non-empty.
        Map<String, Object> detectMap = new HashMap<>();
        detectMap.put("msg_state", msgState);
        if (!TextUtils.isEmpty(filterText)) {
            detectMap.put("filter_txt", filterText);
        }
        mergeLocalExtension(message, detectMap);
    }

    /**
     * 设置本地扩展字段
     */
    public void mergeLocalExtension(IMMessage message, Map<String, Object> params) {
        // Merges into a copy, then persists through updateIMMessage so the state survives a
        // restart.
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null) {
            Map<String, Object> newExtension = new HashMap<>(localExtension);
            newExtension.putAll(params);
            params = newExtension;
        }
        message.setLocalExtension(params);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    //请求队列消息
    private final Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            // A run posted while a query is active does nothing, and the entry stays queued.
            if (querying) {
                Logger.info("查询中========>");
            } else {
                MediaRequestBean requestBean = pendingQueries.pollFirst();
                if (requestBean != null) {
                    // Set before the request; only scheduleNext clears it, so each callback path
                    // must reach it.
                    querying = true;
                    queryMediaResult(requestBean);
                } else {
                    Logger.info("没有可查询的任务========>");
                }
            }
        }
    };

    private void scheduleQuery(long delayMillis) {
        if (querying) {
            Logger.info("查询中 delay========>" + delayMillis);
        } else {
            // Several posts can be pending at once; the querying check keeps them from
            // overlapping.
            TaskExecutor.getInstance().postToMainDelayed(queryRunnable, delayMillis);
        }
    }


    /**
     * (语音/图片) 异步获取消息校验结果
     */
    private void queryMediaResult(MediaRequestBean requestBean) {
        JSONObject json = new JSONObject();
        json.put("accessKey", "YOUR_ACCESS_KEY");
        String u;
        // Images are polled by a one-element requestIds array; any other type by btId on the audio
        // query endpoint.
        if (requestBean.mIMMessage.getMsgType() == MsgTypeEnum.image) {
            JSONArray jsonArray = new JSONArray();
            JSONObject objBean = new JSONObject();
            objBean.put("requestId", requestBean.requestId);
            jsonArray.add(objBean);
            json.put("requestIds", jsonArray);
            u = "http://api-img-bj.fengkongcloud.com/v4/image/query";
        } else {
            json.put("btId", requestBean.btId);
            u = "http://api-audio-bj.fengkongcloud.com/v2/saas/anti_fraud/query_audio";
        }
        LiveDataRequest request = HttpClient.request(u);
        request.setConnectTimeout(5000L).setReadTimeout(5000L).setWriteTimeout(5000L)
                .setMethod(2).setBody(json.toJSONString());
        request.requestResult(new HttpCallback2<String>() {
            @Override
            public void onSuccess(String data) {
                handleQueryResult(data);
            }

            @Override
            public void onError(ApiException e) {
                // A network error fails the message with -1, moves the queue on and recycles the
                // bean, so it is not retried.
                markSendFailed(requestBean.mIMMessage, -1);
                scheduleNext();
                requestBean.recycle();
            }

            private void handleQueryResult(String result) {
                MsgResult msgResult = JSONObject.parseObject(result, MsgResult.class);
                // Audio with 1100 is final: the whole response goes to handleVerifyResult with
                // onQuery true, which ends through scheduleNext.
                if (msgResult.code == 1100) {
                    if (requestBean.mIMMessage.getMsgType() == MsgTypeEnum.audio) {
                        Logger.info("语音校验结果返回 =====>");
                        //校验完成 无需关心其他的东西
                        handleVerifyResult(result, requestBean.mIMMessage, false, true);
                        requestBean.recycle();
                        return;
                    } else {
                        List<MsgResult.RespContent> contents = msgResult.contents;
                        // Only the first content entry is read; its Result string is parsed as a
                        // moderation answer, and 1102 means still processing, so it goes back to
                        // the front.
                        if (contents != null && contents.size() >= 1) {
                            MsgResult.RespContent content = contents.get(0);
                            if (content.code == 1100) {
                                Logger.info("图片校验结果返回 =====>");
                                handleVerifyResult(content.Result, requestBean.mIMMessage, false, true);
                                requestBean.recycle();
                                return;
                            } else if (content.code == 1102) {
                                Logger.info("正在处理 再次加入列表======>");
                                //再次走一次队列
                                pendingQueries.addFirst(requestBean);
                                scheduleNext();
                                return;
                            }
                        }
                    }
                } else if (msgResult.code == 1101) {
                    Logger.info("音频文件正在处理 再次加入列表===========>");
                    pendingQueries.addFirst(requestBean);
                    scheduleNext();
                    return;
                }

                //本次查询无结果
                markSendFailed(requestBean.mIMMessage, -1);
                scheduleNext();
                // Requeued entries return before this point, so only finished entries are
                // recycled.
                requestBean.recycle();
            }
        });
    }

    /**
     * Clears querying and polls the next entry after 1 s; this ends every query-driven path.
     */
    private void scheduleNext() {
        querying = false;
        scheduleQuery(1000);
    }

    //排队完毕  释放锁
    private void releaseChecking(IMMessage mIMMessage) {
        // For types other than text and media no flag is cleared, but verifyNext still checks the
        // media queue.
        MsgTypeEnum msgType = mIMMessage.getMsgType();
        if (msgType == MsgTypeEnum.text) {
            textChecking.set(false);
        } else if (isMediaType(msgType)) {
            mediaChecking.set(false);
        }
        // Starts the next queued message of the same kind, if any.
        verifyNext(msgType);
    }

    private boolean isMediaType(MsgTypeEnum msgType) {
        return msgType == MsgTypeEnum.audio || msgType == MsgTypeEnum.image;
    }

    /**
     * Failure -1, then release, so one network error does not stall the queue.
     */
    private void onVerifyError(ApiException e, IMMessage message) {
        Logger.info("校验消息失败 code =" + e.getCode());
        Logger.info("校验消息失败 msg =" + e.getMessage());
        markSendFailed(message, -1);
        //网络异常 直接释放继续校验
        releaseChecking(message);
    }

    //标记消息发送失败
    private void markSendFailed(IMMessage message, int state) {
        // Codes used here: -1 for errors, -2 for moderation rejection, -5 when the server refuses
        // sending.
        Logger.info("校验文本内容失败 消息改为发送失败===> " + message.getMsgType() + ": state=" + state);
        //从数据库中删除
        deleteFromDb(message);
        //更新消息发送状态
        setStatusFail(message);
        MsgVerifyResult result = new MsgVerifyResult();
        result.msgState = state;
        result.msgType = message.getMsgType().getValue();
        // The message time is posted so observers can find the affected message.
        result.anchorMsgTime = message.getTime();
        Logger.info("notifySendMsgFail==>" + message.getTime());
        LiveDataHub.getInstance().postResult(result);
    }

    private void setStatusFail(IMMessage message) {
        // Persists the fail status and refreshes the recent-contact entry.
        message.setStatus(MsgStatusEnum.fail);
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
        NIMClient.getService(MsgService.class).updateRecentByMessage(message, true);
    }

    /**
     * 校验是否可以发送
     */
    private void checkAndSend(IMMessage message, boolean onQuery) {
        // True means the server must first confirm the user may send.
        boolean sendAble = needsVerify(message);
        if (sendAble) {
            //访问后台接口 进行请求
            checkUserCanSend(message, onQuery);
        } else {
            sendMessage(message, onQuery, false);
        }
    }

    /**
     * 是否需要向服务器确认可以发送
     * 1.女性不检测
     * 2.超级会员不检测
     */
    private boolean needsVerify(IMMessage message) {
        final MsgTypeEnum msgType = message.getMsgType();
        // Super members (is_super "1") and female users skip the check; with no user, the account
        // and type checks below decide.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            if (TextUtils.equals("1", user.getIs_super()) || user.isFemale()) {
                //超级会员和女性不需要检测 直接发送
                return false;
            }
        }
        // Messages from or to an official account, and types other than audio, image and text, are
        // sent directly.
        return !LiveDataHub.isOfficialAccount(message.getFromAccount())
                && !LiveDataHub.isOfficialAccount(message.getSessionId())
                && (msgType == MsgTypeEnum.audio || msgType == MsgTypeEnum.image || msgType == MsgTypeEnum.text);
    }

    /**
     * 发送消息到服务端
     */
    private void sendMessage(IMMessage message, boolean onQuery, boolean clientReport) {
        // detect_state 6 is stored only for media when default detection is off and the send did
        // not come from a clientReport path.
        if (isMediaType(message.getMsgType())) {
            //未走默认审核时 标记检测完成
            if (!useDefaultDetection) {
                if (!clientReport) {
                    markVerifying(message, false);
                }
            }
        }
        CustomMessageConfig config = message.getConfig();
        if (config != null) {
            // Restores the unread counting turned off in saveLocally.
            config.enableUnreadCount = true;
        }
        // The tracking row and the locally saved copy are removed before LiveDataHub sends the
        // message.
        deleteFromDb(message);
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        //未设置环境时 设置当前环境
        if (TextUtils.isEmpty(message.getEnv())) {
            setEnvName(message);
        }
        LiveDataHub.getInstance().sendMessage(message, false).observeForever(new Observer<LiveDataRespData>() {
            @Override
            public void onChanged(LiveDataRespData liveDataRespData) {
                onSendResult(liveDataRespData);
            }

            private void onSendResult(LiveDataRespData<Void> rspData) {
                // Success persists the success status and posts 0; failure posts -3 with the
                // exception's code and message.
                if (rspData.success) {
                    //更新消息发送状态
                    message.setStatus(MsgStatusEnum.success);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                    NIMClient.getService(MsgService.class).updateRecentByMessage(message, true);
                    MsgVerifyResult result = new MsgVerifyResult();
                    result.msgType = message.getMsgType().getValue();
                    result.msgState = 0;
                    LiveDataHub.getInstance().postResult(result);
                } else {
                    MsgVerifyResult result = new MsgVerifyResult();
                    result.msgType = message.getMsgType().getValue();
                    //-3：消息发送接口返回失败
                    result.msgState = -3;
                    result.errorCode = rspData.mException.getCode();
                    result.errorMsg = rspData.mException.getMessage();
                    LiveDataHub.getInstance().postResult(result);
                    Logger.info("发送消息失败 code====" + rspData.mException.getCode());
                }
                // clientReport sends hold no queue flag, so nothing is released; others advance
                // the query queue or clear the type flag.
                if (!clientReport) {
                    if (onQuery) {
                        scheduleNext();
                    } else {
                        releaseChecking(message);
                    }
                }
            }
        });
    }

    /**
     * Entry from checkAndSend: never a clientReport send.
     */
    private void checkUserCanSend(IMMessage message, boolean onQuery) {
        requestSendPermission(message, onQuery, false);
    }

    /**
     * 访问服务器接口 判断当前用户是否可以发送消息
     * onQuery/clientReport区分情况防止 不需要校验的都走这个队列导致其他任务阻塞
     */
    private void requestSendPermission(IMMessage message, boolean onQuery, boolean clientReport) {
        // Asks the server whether the current user may send to this session's user.
        LiveDataRequest request = HttpClient.request(ApiUrls.apiUrl(ApiUrls.oneConverseIsSendPath));
        request.addParam("access_token", UserSession.getInstance().getAccessToken());
        request.addParam("user_id", message.getSessionId());

        request.requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                onPermission(data);
            }

            @Override
            public void onError(ApiException e) {
                // Query-driven errors fail and advance the query queue, clientReport errors only
                // fail, and queue errors go through onVerifyError, which also releases the flag.
                if (onQuery) {
                    markSendFailed(message, -1);
                    scheduleNext();
                } else if (clientReport) {
                    markSendFailed(message, -1);
                } else {
                    onVerifyError(e, message);
                }
            }

            void onPermission(CommonBean data) {
                // is_send 1 allows sending; any other value refuses it.
                if (data.is_send == 1) {
                    Logger.info("服务器返回当前用户可以发送消息===========>");
                    //发送消息
                    sendMessage(message, onQuery, clientReport);
                } else {
                    // The recharge dialog is shown only when has_recharge is 0, before the -5
                    // failure.
                    if (data.getHas_recharge() == 0) {
                        //0表示没有充值  1：表示有充值
                        showRechargeDialog();
                    }
                    Logger.info("服务器返回当前用户不可以发送消息===========>");
                    //发送失败 -5不可以发送
                    markSendFailed(message, -5);
                    if (!clientReport) {
                        if (onQuery) {
                            scheduleNext();
                        } else {
                            releaseChecking(message);
                        }
                    }
                }
            }
        });
    }

    //设置自己的环境名
    private void setEnvName(IMMessage message) {
        // 1, 2 and 4 select the named environments; any other value, including the default 0,
        // gives "prodchinese".
        if (envCode == 1) {//"DEV"
            message.setEnv("devchinese");
        } else if (envCode == 2) {//"TEST"
            message.setEnv("testchinese");
        } else if (envCode == 4) {//"UAT"
            message.setEnv("uatchinese");
        } else {
            message.setEnv("prodchinese");//default
        }
    }

    //发送首充弹框
    private void showRechargeDialog() {
        // The dialog needs a FragmentActivity on top of the stack; otherwise nothing is shown.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof FragmentActivity) {
            FirstRechargeDialogFragment
                    .newInstance(RecommendLikeHelper.getPageName(3))
                    .show(((FragmentActivity) activity).getSupportFragmentManager(),
                            "FirstRechargeDialogFragment");
        }
    }

    /**
     * Holding the instance in a nested class defers creation until getInstance first reads it.
     */
    private static final class SingletonHolder {
        static final MessageVerifier INSTANCE = new MessageVerifier();
    }
}
