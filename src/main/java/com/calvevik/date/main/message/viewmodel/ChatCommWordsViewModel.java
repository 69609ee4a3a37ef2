package com.calvevik.date.main.message.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.comm.facade.CommFacade;
import com.calvevik.date.main.http.comm.service.SentenceService;
import com.calvevik.date.main.http.comm.model.CommWords;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads and edits the user's common phrases. Every call returns its own SingleLiveData, and all
 * requests are held in one CompositeDisposable that is disposed with the ViewModel.
 */
public class ChatCommWordsViewModel extends ViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CommFacade commWordsRepository = new CommFacade();

    /**
     * Failures arrive as success=false, not as exceptions. Server failures carry the server code
     * and message. A thrown error carries errorCode -1.
     */
    public LiveData<CommRespData<List<CommWords>>> fetchCommWords(String sessionId, int page, int limit) {
        final SingleLiveData<CommRespData<List<CommWords>>> liveData = new SingleLiveData<>();
        SentenceService service = SentenceService.createSentence();
        service.withPeerId(sessionId)
                .withPage(page)
                .withLimit(limit)
                .withAccessToken(UserSession.getInstance().getAccessToken());

        disposables.add(Single.fromObservable(service.listSentences())
                .compose(new ResponseTransformer())
                .subscribe(new Consumer<HttpResp>() {
                    @Override
                    public void accept(HttpResp presp) throws Exception {
                        handleListResult(liveData, presp);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleListError(liveData, throwable);
                    }
                }));

        return liveData;
    }

    /**
     * The response starts as a failure that carries the server code and message. Only a successful
     * response flips success to true.
     */
    private void handleListResult(SingleLiveData<CommRespData<List<CommWords>>> liveData, HttpResp presp) throws Exception {
        CommRespData<List<CommWords>> resp = new CommRespData<>();
        resp.success = false;
        resp.errorCode = presp.getCode();
        resp.errorMsg = presp.getMsg();

        if (presp.isSuccessful()) {
            resp.success = true;
            ResultList list = (ResultList) presp.getInfo();
            if (list != null) {
                List<CommWords> data = list.getList();
                resp.mData = data;

                // Merge rule: getData items are sorted newest first by ctime and put ahead of the
                // getList items, which are also sorted newest first. Example: getList ctimes [5,
                // 9] and getData ctimes [3, 7] give [7, 3, 9, 5].
                List<CommWords> rawDataList = list.getData();
                // When getData is null or empty, the getList items pass through unsorted.
                if (rawDataList != null && rawDataList.size() > 0) {
                    Collections.sort(rawDataList, new Comparator<CommWords>() {
                        @Override
                        public int compare(CommWords o1, CommWords o2) {
                            return compareByCtime(o1, o2);
                        }

                        public int compareByCtime(CommWords o1, CommWords o2) {
                            // Descending order: the result is positive when o1 is older, so the
                            // larger ctime comes first.
                            return (int) (o2.ctime - o1.ctime);
                        }
                    });
                    if (data != null) {
                        if (data.size() > 0) {
                            Collections.sort(data, new Comparator<CommWords>() {
                                @Override
                                public int compare(CommWords o1, CommWords o2) {
                                    return compareByCtime(o1, o2);
                                }

                                public int compareByCtime(CommWords o1, CommWords o2) {
                                    return (int) (o2.ctime - o1.ctime);
                                }
                            });
                        }
                        // This inserts into the same list already stored in resp.mData, so the
                        // published response holds the merged list. The list from getList must
                        // allow modification.
                        data.addAll(0, rawDataList);
                    } else {
                        // With no getList items, the sorted getData list becomes the whole
                        // payload.
                        resp.mData = rawDataList;
                    }

                }
            }
        }
        liveData.setValue(resp);
    }

    /**
     * A thrown error has no server message. Only errorCode -1 and mData unset mark it.
     */
    private static void handleListError(SingleLiveData<CommRespData<List<CommWords>>> liveData, Throwable throwable) throws Exception {
        CommRespData<List<CommWords>> resp = new CommRespData<>();
        resp.success = false;
        resp.errorCode = -1;
        liveData.setValue(resp);
    }

    /**
     * mData is Boolean.TRUE only when the server reports success. Otherwise it is FALSE, with the
     * server code, or with -1 on a thrown error.
     */
    public LiveData<CommRespData<Boolean>> removeCommWords(String wordId) {
        final SingleLiveData<CommRespData<Boolean>> liveData = new SingleLiveData<>();
        SentenceService service = SentenceService.createSentence();
        service.withSentenceId(wordId).withAccessToken(UserSession.getInstance().getAccessToken());

        disposables.add(Single.fromObservable(service.deleteSentence())
                .compose(new ResponseTransformer())
                .subscribe(new Consumer<HttpResp>() {
                    @Override
                    public void accept(HttpResp resp) throws Exception {
                        handleRemoveResult(liveData, resp);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleRemoveError(liveData, throwable);
                    }
                }));
        return liveData;
    }

    private static void handleRemoveResult(SingleLiveData<CommRespData<Boolean>> liveData, HttpResp presp) throws Exception {
        CommRespData<Boolean> resp = new CommRespData<>();

        resp.success = false;
        resp.errorCode = presp.getCode();
        resp.errorMsg = presp.getMsg();
        resp.mData = Boolean.FALSE;

        if (presp.isSuccessful()) {
            resp.success = true;
            resp.mData = Boolean.TRUE;
        }
        liveData.setValue(resp);
    }

    private static void handleRemoveError(SingleLiveData<CommRespData<Boolean>> liveData, Throwable throwable) throws Exception {
        CommRespData<Boolean> resp = new CommRespData<>();

        resp.success = false;
        resp.errorCode = -1;
        resp.mData = Boolean.FALSE;
        liveData.setValue(resp);
    }

    /**
     * Same result rules as removeCommWords: TRUE only on a successful server response, and
     * errorCode -1 on a thrown error.
     */
    public LiveData<CommRespData<Boolean>> addCommWords(String wordId) {
        final SingleLiveData<CommRespData<Boolean>> liveData = new SingleLiveData<>();
        SentenceService service = SentenceService.createSentence();
        service.withSentence(wordId).withAccessToken(UserSession.getInstance().getAccessToken());

        disposables.add(Single.fromObservable(service.submitSentence())
                .compose(new ResponseTransformer())
                .subscribe(new Consumer<HttpResp>() {
                    @Override
                    public void accept(HttpResp resp) throws Exception {
                        handleAddResult(liveData, resp);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleAddError(liveData, throwable);
                    }
                }));
        return liveData;
    }

    private static void handleAddResult(SingleLiveData<CommRespData<Boolean>> liveData, HttpResp presp) throws Exception {
        CommRespData<Boolean> resp = new CommRespData<>();

        resp.success = false;
        resp.errorCode = presp.getCode();
        resp.errorMsg = presp.getMsg();
        resp.mData = Boolean.FALSE;

        if (presp.isSuccessful()) {
            resp.success = true;
            resp.mData = Boolean.TRUE;
        }
        liveData.setValue(resp);
    }

    private static void handleAddError(SingleLiveData<CommRespData<Boolean>> liveData, Throwable throwable) throws Exception {
        CommRespData<Boolean> resp = new CommRespData<>();

        resp.success = false;
        resp.errorCode = -1;
        resp.mData = Boolean.FALSE;
        liveData.setValue(resp);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing cancels requests still in flight, so no callback writes to a LiveData after
        // the ViewModel is cleared.
        disposables.dispose();
    }
}
