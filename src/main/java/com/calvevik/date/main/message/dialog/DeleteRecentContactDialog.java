/*
 * Runs a non-cancelable progress dialog that removes chat sessions from the IM recent-contact
 * list, keeping those whose contact ids a server endpoint returns. initData queries the IM recent
 * contacts, and prepareDeletion copies the non-official ones into recentContactMap off the main
 * thread. One of two paging loops (loadUserIdsPage with handleUserIds, or loadCloseListPage with
 * handleCloseList) then requests pages until reachedEnd, collecting ids into userIds.
 * deleteRecentContacts drains recentContactMap on a worker thread, deleting each session and its
 * P2P history unless its id is kept, and posts progress to the main thread. When it is done it
 * dismisses the dialog and, if anything was deleted, posts MsgEvent 129.
 */
package com.calvevik.date.main.message.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.main.message.bean.RecentContactList;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Description: 删除IM列表会话
 */
public class DeleteRecentContactDialog extends BaseDialogFragment {

    /**
     * The arguments Bundle stays empty; the dialog gets all its data from the IM SDK and the
     * server.
     */
    public static DeleteRecentContactDialog newInstance() {
        Bundle args = new Bundle();
        DeleteRecentContactDialog fragment = new DeleteRecentContactDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Page cursor for the close-list endpoint, created lazily in loadCloseListPage with a page
     * size of 500; nextPage is called on it after each successful response.
     */
    private PageInfo pageInfo;
    /**
     * Set by either paging handler when a page is null, empty or shorter than 500 entries; once
     * true, the handler starts the deletion instead of requesting another page.
     */
    private boolean reachedEnd;
    /**
     * Set on the first prepareDeletion call and never cleared, so a second call on the same
     * instance does nothing.
     */
    private volatile boolean processing;
    /**
     * Number of deletable contacts captured before deletion starts; it is the divisor for the
     * percentage, because recentContactMap shrinks while it is drained.
     */
    private int totalCount;
    private ProgressBar progressBar;
    private TextView progressValueText;
    /**
     * Cursor for loadUserIdsPage; it starts at "0" for the first page and is replaced by the
     * lastId of each non-empty response.
     */
    private String lastId = "0";
    /**
     * Contact ids to keep, merged from every page; it stays null if no page returned any id, and
     * then every contact in recentContactMap is deleted.
     */
    private HashSet<String> userIds = null;
    /**
     * Maps contact id to IM session; it is filled on a computation thread, drained on a worker
     * thread and cleared on the main thread, hence volatile.
     */
    private volatile Map<String, RecentContact> recentContactMap;
    /**
     * Chooses the paging source in prepareDeletion: true uses the lastId cursor endpoint, false
     * the page-numbered close list.
     */
    private boolean useLastIdPaging = true;//是否用lastId分页

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_del_recent_contact_layout;
    }

    @Override
    protected void initView(View view) {
        // Not cancelable, so a back press or an outside tap cannot close the dialog while deletion
        // runs; it closes itself through dismiss.
        setCancelable(false);
        progressBar = findView(view, R.id.dialog_del_recent_contact_pb);
        progressValueText = findView(view, R.id.dialog_del_recent_contact_progress_val_tv);
    }

    @Override
    protected void initData() {
        // The SDK callback may arrive after the dialog has gone; the destroyed and isRemoving
        // checks drop such results.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recentContacts, Throwable throwable) {
                if (!destroyed && !isRemoving()) {
                    handleRecentContacts(code, recentContacts, throwable);
                }
            }

            public void handleRecentContacts(int code, List<RecentContact> recentContacts, Throwable throwable) {
                // recent contacts
                if (code == 200 && recentContacts != null) {
                    // With nothing to delete, the dialog closes at once without contacting the
                    // server.
                    if (recentContacts.size() == 0) {
                        dismiss();
                        return;
                    }
                    Logger.debug("queryRecentContacts size==" + recentContacts.size());
                    prepareDeletion(recentContacts);
                    return;
                }
                Logger.debug("queryRecentContacts fail code==" + code);
                ToastUtils.show((Object) getString(R.string.delete_fail));
                dismiss();
            }
        });
    }

    private void prepareDeletion(final List<RecentContact> contacts) {
        if (!processing && contacts != null) {
            processing = true;
            if (recentContactMap == null) {
                recentContactMap = new HashMap<>(contacts.size());
            }
            // The copy runs on the computation scheduler and its result is handled on the main
            // thread; the subscription is registered in getDisposables().
            getDisposables().add(Single.fromCallable((Callable<Integer>) () -> {
                        for (RecentContact contact : contacts) {
                            // Official accounts are never copied, so they are neither counted nor
                            // deleted.
                            if (!LiveDataHub.isOfficialAccount(contact.getContactId())) {
                                recentContactMap.put(contact.getContactId(), contact);
                            }
                        }
                        return 1;
                    })
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(integer -> {
                                if (integer == 0) {
                                    ToastUtils.show((Object) getString(R.string.delete_fail));
                                    dismiss();
                                } else {
                                    // The map is empty when every recent contact was an official
                                    // account; then there is nothing to do and the dialog closes.
                                    if (recentContactMap == null || recentContactMap.size() <= 0) {
                                        dismiss();
                                        Logger.debug("没有可删除的数据========>");
                                        return;
                                    }
                                    // Example: 250 remaining contacts give a totalCount of 250, so
                                    // each processed contact is worth 0.4 percent.
                                    totalCount = recentContactMap.size();
                                    if (useLastIdPaging) {
                                        loadUserIdsPage(lastId);
                                    } else {
                                        loadCloseListPage();
                                    }
                                }
                            }, throwable -> {
                                ToastUtils.show((Object) getString(R.string.delete_fail));
                                dismiss();
                            })
            );
        }
    }

    /**
     * Requests one page of the close list with the stored page number. The response is observed
     * with this fragment as lifecycle owner, so LiveData delivers it only while the fragment is
     * started and drops the observer when the fragment is destroyed.
     */
    private void loadCloseListPage() {
        if (pageInfo == null) {
            pageInfo = new PageInfo();
            pageInfo.pageSize = 500;
        }
        String token = UserSession.getInstance().getAccessToken();

        LiveData<LiveDataRespData<RecentContactList>> data =
                ((LiveDataRequest) HttpClient.createRequest(ApiUrls.apiUrl("/chat/person/closeList")).addParam("access_token", token)
                        .addParam("pageSize", String.valueOf(pageInfo.pageSize))
                        .addParam("page", String.valueOf(pageInfo.page)))
                        .requestLiveData(RecentContactList.class, true);

        if (data != null) {
            data.observe(this, (o) -> handleCloseList(o));
        }
    }

    private void handleCloseList(LiveDataRespData<RecentContactList> respData) {
        if (respData.success) {
            // nextPage is called before the body is checked, so it runs on every successful
            // response, including an empty last one.
            pageInfo.nextPage();
            RecentContactList list = respData.mData;
            if (list != null) {
                List<RecentContactBean> records = list.list;
                if (records != null && records.size() > 0) {
                    int size = records.size();
                    // A short page means the server has no more ids; a full page of 500 triggers
                    // another request even if it happens to be the last.
                    if (size < pageInfo.pageSize) {
                        // 已经请求完了该有的数据
                        reachedEnd = true;
                    }
                    List<String> userIdList = new ArrayList<>(size);
                    for (RecentContactBean recentContact : records) {
                        userIdList.add(recentContact.id);
                    }
                    if (userIds == null) {
                        userIds = new HashSet<>(userIdList);
                    } else {
                        userIds.addAll(userIdList);
                    }
                } else {
                    reachedEnd = true;
                }
            } else {
                // 已经请求完了该有的数据
                reachedEnd = true;
            }
            // userIds may still be null here if the first page was empty; deleteRecentContacts
            // then treats every contact as deletable.
            if (reachedEnd) {
                deleteRecentContacts(userIds);
            } else {
                Logger.debug("还有可加载的亲密用户id列表========>");
                loadCloseListPage();
            }
        } else {
            // Any request failure aborts the whole run; nothing has been deleted yet at this
            // point.
            ToastUtils.show((Object) respData.mException.getMessage());
            dismiss();
        }
    }

    /**
     * The lastId parameter is left out when the cursor is null or empty, for example when a
     * previous response carried no lastId; the first call sends "0".
     */
    private void loadUserIdsPage(String _lastId) {
        HttpParams params = new HttpParams();
        params.put("access_token", UserSession.getInstance().getAccessToken());
        if (!TextUtils.isEmpty(_lastId)) {
            params.put("lastId", _lastId);
        }
        LiveData<LiveDataRespData<CommonBean>> data =
                ((LiveDataRequest) HttpClient.createRequest(ApiUrls.anchorUrl(ApiUrls.INTIMACY_HEIGHT_ID_LIST_API))
                        .execute(params)).requestLiveData(CommonBean.class, true);

        if (data != null) {
            data.observe(this, (o) -> handleUserIds(o));
        }
    }

    private void handleUserIds(LiveDataRespData<CommonBean> respData) {
        if (respData.success) {
            CommonBean commonBean = respData.mData;
            if (commonBean != null) {
                List<String> records = commonBean.userIds;
                if (records != null && records.size() > 0) {
                    int size = records.size();
                    // The cursor only moves on a non-empty page, so an empty page ends the loop
                    // without overwriting it.
                    lastId = commonBean.lastId;
                    // Example: 500 ids fetch another page from the new lastId; 120 ids set
                    // reachedEnd and lead to deletion.
                    if (size < 500) {
                        reachedEnd = true;
                    }
                    if (userIds == null) {
                        userIds = new HashSet<>(records);
                    } else {
                        userIds.addAll(records);
                    }
                } else {
                    reachedEnd = true;
                }
            } else {
                reachedEnd = true;
            }
            if (reachedEnd) {
                deleteRecentContacts(userIds);
            } else {
                Logger.debug("还有可加载的亲密用户id列表========>");
                loadUserIdsPage(lastId);
            }
        } else {
            ToastUtils.show((Object) respData.mException.getMessage());
            dismiss();
        }
    }

    /**
     * hasIds decides the mode: with a set, only contacts whose id is absent from it are removed;
     * with null, all of them are removed.
     */
    private void deleteRecentContacts(final HashSet<String> idsData) {
        final boolean hasIds = idsData != null;
        Logger.debug("actualDelRecent========>");
        TaskExecutor.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                boolean hasDeleted = false;
                // Each key is removed from the map after it is handled, whether it was deleted or
                // kept, so count reaches totalCount and the progress ends at 100.
                Iterator<String> iterator = recentContactMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (hasIds) {
                        if (!idsData.contains(key)) {
                            if (!hasDeleted) {
                                hasDeleted = true;
                            }
                            NIMClient.getService(MsgService.class).deleteRecentContact(recentContactMap.get(key));
                            //clearChattingHistory, 清空与某个聊天对象的消息记录
                            NIMClient.getService(MsgService.class).clearChattingHistory(key, SessionTypeEnum.P2P);
                        }
                    } else {
                        if (!hasDeleted) {
                            hasDeleted = true;
                        }
                        NIMClient.getService(MsgService.class).deleteRecentContact(recentContactMap.get(key));
                        NIMClient.getService(MsgService.class).clearChattingHistory(key, SessionTypeEnum.P2P);
                    }
                    iterator.remove();
                    // A 20 ms pause between contacts spaces out the SDK calls; 250 contacts
                    // therefore take at least 5 seconds.
                    SystemClock.sleep(20);
                    count++;
                    // This is copied into an effectively final local so the posted Runnable sees
                    // this iteration's value. Example: count 3 of totalCount 250 shows 3*100/250 =
                    // 1 percent through integer division.
                    int currentIndex = count;
                    TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Progress updates are skipped once the fragment is removing, detached
                            // or destroyed.
                            if (!isRemoving() && !isDetached() && !destroyed) {
                                updateProgress(currentIndex * 100 / totalCount);
                            }
                        }
                    });
                }
                // The extra 2 second wait before closing happens only when something was deleted.
                if (hasDeleted) {
                    SystemClock.sleep(2000);
                }
                boolean finalHasDeleted = hasDeleted;
                TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        recentContactMap.clear();
                        dismiss();
                        if (finalHasDeleted) {
                            // MsgEvent 129 is posted on the default EventBus only after at least
                            // one session was deleted.
                            org.greenrobot.eventbus.EventBus.getDefault().post(MsgEvent.event(129));
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects a value from 0 to 100; the label shows it with a percent sign.
     */
    private void updateProgress(int currentProgress) {
        progressBar.setProgress(currentProgress);
        progressValueText.setText(currentProgress + "%");
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.75f, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
