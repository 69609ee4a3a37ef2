/*
 * Wraps the live-room HTTP endpoints as callback-style methods, one request per call. Each public
 * method reads the stored access token, builds a request against ApiUrls.baseUrl plus an endpoint
 * path, and turns int, long and boolean arguments into string parameters. The parsed bean or
 * ApiException then goes to the caller's ResultCallback2. Most requests are registered in the
 * shared CompositeDisposable, and release() disposes that whole group. Many error handlers also
 * show the error message as a toast before passing the exception on, so callers of the others must
 * surface errors themselves.
 */
package com.calvevik.date.main.live.api;

import android.text.TextUtils;

import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.AidBean;
import com.calvevik.date.main.bean.DisableLinkMicReasonResult;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LinkMicConfirmBean;
import com.calvevik.date.main.bean.LivePKInfoBean;
import com.calvevik.date.main.bean.OpenLiveBean;
import com.calvevik.date.main.bean.RewardPkGiftInfoBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.bean.WithDrawConfigBean;
import com.calvevik.date.main.live.room.GeoLocation;
import com.calvevik.date.main.live.bean.ApplyOneToOneResultBean;
import com.calvevik.date.main.live.bean.AudienceApplyOneToOneBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

public class LiveRoomApi {

    /**
     * Collects the Disposable returned by execute() for every request except the two link-mic
     * reason lookups, so that release() can cancel them together. Once this container is disposed,
     * RxJava disposes anything added later at once, so a request started after release() is
     * cancelled immediately.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    public LiveRoomApi() {
    }

    /**
     * Posts to the room send-gift path with id fixed to "0", the given id as uid, and roomId as
     * rid, for example 42 becomes "42". On failure it shows the message as a toast and then
     * forwards the exception.
     */
    public void sendRoomInvite(String id, final int roomId, final ResultCallback2<CommonBean> callback) {
        // The token is read again on every call rather than cached, so a token replaced in
        // PreferenceStore takes effect on the next request.
        String accessToken = PreferenceStore.getString2("access_token");
        // Registering the request handle here is what lets release() cancel it while it is still
        // in flight.
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomSendGiftPath).param("access_token", accessToken).param("id", "0").param("uid", id).param("rid", "" + roomId)
                        .execute(new HttpCallback2<CommonBean>() {

                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);

                            }

                            @Override
                            public void onError(ApiException e) {
                                // The cast to Object selects the ToastUtils.show overload that
                                // takes an Object. The toast comes before the callback, so the
                                // user sees the message even if the caller also handles the error.
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Fetches a single page of the room's wheat list, page 1 with limit 1000. Entries beyond the
     * first 1000 are never requested. Errors are forwarded without a toast, so the caller decides
     * how to report them.
     */
    public void getAudienceApplyList(int roomId, final ResultCallback2<AudienceApplyBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.wheatListPath).param("access_token", accessToken).param("rid", "" + roomId).param("page", "1").param("limit", "1000")
                        .execute(new HttpCallback2<AudienceApplyBean>() {
                            @Override
                            public void onSuccess(AudienceApplyBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Sends only the aid, with no room id, to the V1 upper-wheat path. A failure is shown as a
     * toast and then forwarded.
     */
    public void removeAudienceApply(int aid, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomV1UpperWheatPath).param("access_token", accessToken).param("aid", "" + aid)
                        .execute(new HttpCallback2<CommonBean>() {

                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);

                            }


                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Requests the apply-wheat path for an aid, sending audioType as its decimal text, for example
     * 1 becomes "1". Errors are shown as a toast before they are forwarded.
     */
    public void getAidInfo(int aid, int audioType, final ResultCallback2<AidBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.applyWheatPath).param("access_token", accessToken).param("audio_type", "" + audioType).param("aid", "" + aid)
                        .execute(new HttpCallback2<AidBean>() {
                            @Override
                            public void onSuccess(AidBean AidBean) {
                                callback.onSuccess(AidBean);

                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Sends the aid together with audio_type encoded from the boolean: true becomes "1" and false
     * becomes "0". Errors are forwarded silently, without a toast.
     */
    public void setAudioType(String id, boolean isAudio, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomEditAudioPath)
                        .param("access_token", accessToken)
                        .param("aid", id)
                        .param("audio_type", String.valueOf(isAudio ? 1 : 0))
                        .execute(new HttpCallback2<CommonBean>() {

                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                callback.onError(e);
                            }
                        })
        );
    }

    public void quitLinkMic(final int roomId, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        // The uid comes from the logged-in account rather than from a parameter, so this always
        // acts on the current user in the given room.
        String uid = AppFacade.getAccountId();
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.cancelWheatPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("uid", uid)
                        .execute(new HttpCallback2<CommonBean>() {

                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);

                            }

                            @Override
                            public void onError(ApiException e) {
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Unlike setAudioType, audio_type is passed through exactly as the caller supplies it, so the
     * caller owns its encoding. The result is parsed as a LinkMicConfirmBean and errors are not
     * toasted.
     */
    public void confirmLinkMic(final int roomId, String audioType, final ResultCallback2<LinkMicConfirmBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomV1InviteConfirmPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("audio_type", audioType)
                        .execute(new HttpCallback2<LinkMicConfirmBean>() {

                            @Override
                            public void onSuccess(LinkMicConfirmBean bean) {
                                callback.onSuccess(bean);

                            }

                            @Override
                            public void onError(ApiException e) {
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Sends the uid argument as team_id to the team-join path. Failures are shown as a toast and
     * then forwarded.
     */
    public void deleteTeam(String uid, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.teamJoinPath).param("access_token", accessToken).param("team_id", uid)
                        .execute(new HttpCallback2<CommonBean>() {

                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);

                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Posts user_id with status fixed to "1" to the user-follow path, so no other status value can
     * be sent through this method. Errors are shown as a toast.
     */
    public void setUserStatus(String id, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.userFollowPath)
                        .param("access_token", accessToken)
                        .param("user_id", id)
                        .param("status", "1")
                        .execute(new HttpCallback2<CommonBean>() {

                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);

                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Sends rid and pk_id with is_ready fixed to "1". This method has no way to send a not-ready
     * value.
     */
    public void setPkReady(int roomId, int pkId, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.pkReadyStatusPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("pk_id", "" + pkId)
                        .param("is_ready", "1")
                        .execute(new HttpCallback2<CommonBean>() {

                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);

                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Requests the PK info path with step fixed to "1" for the room. Errors are forwarded without
     * a toast.
     */
    public void getPkInfo(int roomId, final ResultCallback2<LivePKInfoBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.pkInfoPath)
                        .param("rid", "" + roomId)
                        .param("access_token", accessToken)
                        .param("step", "1")
                        .execute(new HttpCallback2<LivePKInfoBean>() {
                            @Override
                            public void onSuccess(LivePKInfoBean livePKInfoBean) {
                                // A null bean ends the call without invoking either callback
                                // method, so a caller waiting on this callback gets no
                                // notification in that case.
                                if (livePKInfoBean == null) {
                                    return;
                                }
                                callback.onSuccess(livePKInfoBean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                callback.onError(e);
                            }
                        })
        );

    }

    /**
     * Fetches reward info for the room's PK. Errors are shown as a toast and then forwarded.
     */
    public void getPkGiftInfo(int roomId, final ResultCallback2<RewardPkGiftInfoBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.pkRewardInfoPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .execute(new HttpCallback2<RewardPkGiftInfoBean>() {

                            @Override
                            public void onSuccess(RewardPkGiftInfoBean bean) {
                                // As in getPkInfo, a null result returns early, so neither
                                // onSuccess nor onError reaches the caller.
                                if (bean == null) {
                                    return;
                                }
                                callback.onSuccess(bean);

                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }


    /**
     * Posts to the PK-again path with the status string passed through unchanged, along with rid
     * and pk_id. Failures are shown as a toast.
     */
    public void updatePkStatus(int roomId, int pkId, String pkStatus, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.pkAgainPath)
                        .param("rid", "" + roomId)
                        .param("pk_id", "" + pkId)
                        .param("status", pkStatus)
                        .param("access_token", accessToken)
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean commonBean) {
                                callback.onSuccess(commonBean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );


    }

    /**
     * Sends is_mute_opponent exactly as given, since the caller supplies the string value. Errors
     * are shown as a toast and then forwarded.
     */
    public void setPkMuteOpponent(int roomId, int pkId, String isMuteOpponent, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.pkMutePath)
                        .param("rid", "" + roomId)
                        .param("pk_id", "" + pkId)
                        .param("is_mute_opponent", isMuteOpponent)
                        .param("access_token", accessToken)
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean commonBean) {
                                callback.onSuccess(commonBean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );


    }

    /**
     * The long userId is sent as unique_id in decimal text, for example 1001L becomes "1001".
     * Errors are forwarded without a toast.
     */
    public void getUserDetail(long userId, final ResultCallback2<UserDetailBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.userInfoPath)
                        .param("access_token", accessToken)
                        .param("unique_id", "" + userId)
                        .execute(new HttpCallback2<UserDetailBean>() {
                            @Override
                            public void onSuccess(UserDetailBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                callback.onError(e);

                            }
                        })
        );
    }

    /**
     * The only request here that uses ApiCallback rather than HttpCallback2. Its onStart and
     * onCompleted hooks are left empty, so only success and error reach the caller, with no toast
     * on error.
     */
    public void getWithdrawConfig(final ResultCallback2<WithDrawConfigBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.configIndexPath)
                        .param("access_token", accessToken)
                        .execute(new ApiCallback<WithDrawConfigBean>() {
                            @Override
                            public void onSuccess(WithDrawConfigBean result) {
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onError(ApiException e) {
                                callback.onError(e);
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    /**
     * Sends pi_id, rather than pk_id, with status fixed to "1" to the PK invite-confirm path.
     * Errors are shown as a toast.
     */
    public void setPkInviteStatus(int roomId, int piId, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.pkInviteConfirmPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("pi_id", "" + piId)
                        .param("status", "1")
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Asks the alternate V1 allow-enter path about the given room and returns an IsEnterLiveBean.
     * A failure is shown as a toast and then forwarded.
     */
    public void isEnterLive(int roomRid, final ResultCallback2<IsEnterLiveBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomV1AllowEnterAltPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomRid)
                        .execute(new HttpCallback2<IsEnterLiveBean>() {
                            @Override
                            public void onSuccess(IsEnterLiveBean isEnterLiveBean) {
                                callback.onSuccess(isEnterLiveBean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Creates a room with a fixed room_name and type "4". Longitude and latitude are read from the
     * GeoLocation singleton at the moment of the call and sent as their string form, so the values
     * are whatever that singleton holds at that moment.
     */
    public void openLive(final ResultCallback2<OpenLiveBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.createRoomPathAlias)
                        .param("access_token", accessToken)
                        .param("room_name", "112233")
                        .param("type", "4")
                        .param("longitude", "" + GeoLocation.getInstance().getLongitude())
                        .param("latitude", "" + GeoLocation.getInstance().getLatitude())
                        .execute(new HttpCallback2<OpenLiveBean>() {
                            @Override
                            public void onSuccess(OpenLiveBean openLiveBean) {
                                callback.onSuccess(openLiveBean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }


    /**
     * Encodes the decision as step: agree sends "2" and anything else sends "1". The id and rid
     * are sent as decimal text, and errors are shown as a toast.
     */
    public void setLinkMicStep(int roomId, boolean isAgree, int id, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomPrivateInviteConfirmPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("step", isAgree ? "2" : "1")
                        .param("id", "" + id)
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );

    }

    /**
     * Mirrors getAudienceApplyList but against the private wheat-list path. It returns the same
     * AudienceApplyBean type and is limited to page 1 with up to 1000 entries, with no toast on
     * error.
     */
    public void getLinkMicApplyList(int roomId, final ResultCallback2<AudienceApplyBean> callback2) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomPrivateWheatListPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("page", "1")
                        .param("limit", "1000")
                        .execute(new HttpCallback2<AudienceApplyBean>() {
                            @Override
                            public void onSuccess(AudienceApplyBean bean) {
                                callback2.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                callback2.onError(e);
                            }
                        })
        );
    }

    /**
     * Posts only the room id to the cancel-private-invite path. Failures are shown as a toast and
     * then forwarded.
     */
    public void rejectLinkMic(int roomId, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomCancelPrivateInvitePath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Posts only the room id to the apply-private-wheat path, despite the method name. Errors are
     * shown as a toast.
     */
    public void cancelLinkMic(int roomId, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomApplyPrivateWheatPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Requests the one-on-one wheat path with step "2" when hasAgora is true and "1" otherwise.
     * invite_id is added only when one is given.
     */
    public void applyOneToOne(int roomId, boolean hasAgora, String inviteId, final ResultCallback2<ApplyOneToOneResultBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpParams params = new HttpParams();
        // TextUtils.isEmpty is true for both null and "", so in either case the request carries no
        // invite_id key at all, rather than an empty value.
        if (!TextUtils.isEmpty(inviteId)) {
            params.put("invite_id", inviteId);
        }

        // The extra params built above are merged after the fixed ones, so an empty HttpParams
        // adds nothing to the request.
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomOneOnOneWheatPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("step", hasAgora ? "2" : "1")
                        .params(params).execute(new HttpCallback2<ApplyOneToOneResultBean>() {
                    @Override
                    public void onSuccess(ApplyOneToOneResultBean bean) {
                        callback.onSuccess(bean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // For error codes 9000216 and 9000215 the toast is skipped, but the
                        // exception still reaches the caller. Any other code, for example 500,
                        // shows the message first.
                        if (e.getCode() != 9000216 && e.getCode() != 9000215) {
                            ToastUtils.show((Object) e.getMessage());
                        }
                        callback.onError(e);
                    }
                })
        );
    }

    /**
     * Posts the room id to the cancel-one-on-one-invite path. Failures are shown as a toast and
     * then forwarded.
     */
    public void cancelOneToOne(int roomId, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomCancelOneOnOneInvitePath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Encodes the answer as step, with accept sending "2" and reject sending "1". The long id is
     * sent as decimal text, and errors are shown as a toast.
     */
    public void respondOneToOne(int roomId, boolean isAccept, long id, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomOneOnOneConfirmPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("step", isAccept ? "2" : "1")
                        .param("id", "" + id)
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Sends the int id as invite_id, while respondOneToOne sends its id under the key id. Errors
     * are shown as a toast.
     */
    public void rejectOneToOne(int roomId, int id, final ResultCallback2<CommonBean> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomRejectOneOnOneApplyPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("invite_id", "" + id)
                        .execute(new HttpCallback2<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean bean) {
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show((Object) e.getMessage());
                                callback.onError(e);
                            }
                        })
        );
    }

    /**
     * Loads page 1 of up to 1000 one-on-one applicants and parses them into
     * AudienceApplyOneToOneBean. Errors are forwarded without a toast.
     */
    public void getOneToOneApplyList(int roomId, final ResultCallback2<AudienceApplyOneToOneBean> callback2) {
        String accessToken = PreferenceStore.getString2("access_token");
        disposables.add(
                HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomOneWheatListPath)
                        .param("access_token", accessToken)
                        .param("rid", "" + roomId)
                        .param("page", "1")
                        .param("limit", "1000")
                        .execute(new HttpCallback2<AudienceApplyOneToOneBean>() {
                            @Override
                            public void onSuccess(AudienceApplyOneToOneBean bean) {
                                callback2.onSuccess(bean);
                            }

                            @Override
                            public void onError(ApiException e) {
                                callback2.onError(e);
                            }
                        })
        );
    }

    /**
     * Uses ResponseCallback built with the given DialogProvider and two boolean flags, instead of
     * HttpCallback2. The handle returned by execute() is not stored in disposables, so release()
     * does not cancel this request.
     */
    public void getDisableLinkMicReason(DialogProvider dialogProvider, final ResultCallback2<DisableLinkMicReasonResult> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomDownWheatReasonPath)
                .param("access_token", accessToken)
                .execute(new ResponseCallback<DisableLinkMicReasonResult>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(DisableLinkMicReasonResult result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // The superclass error handling runs first, and only then is the caller's
                        // callback notified.
                        super.onError(e);
                        callback.onError(e);
                    }
                });
    }

    /**
     * Sends uid, rid and br_id to the room-admin down-wheat path, with the same ResponseCallback
     * setup as getDisableLinkMicReason. Like that method, it is not registered in disposables.
     */
    public void getBrDisableLinkMicReason(int roomId, String uid, String brId, DialogProvider dialogProvider, final ResultCallback2<DisableLinkMicReasonResult> callback) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.roomAdminDownWheatPath)
                .param("access_token", accessToken)
                .param("uid", uid)
                .param("rid", "" + roomId)
                .param("br_id", brId)
                .execute(new ResponseCallback<DisableLinkMicReasonResult>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(DisableLinkMicReasonResult result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        callback.onError(e);
                    }
                });
    }

    /**
     * Disposes every registered request at once. Because a disposed CompositeDisposable cannot be
     * reused, any call on this instance afterwards is cancelled as soon as it is added, so a fresh
     * LiveRoomApi is needed to make more requests.
     */
    public void release() {
        disposables.dispose();
    }

}
