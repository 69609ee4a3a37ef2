/*
 * Splits a photo list into photos to show now and photos whose status calls for an upload, and
 * drains the upload photos on one background worker. filterPhotos passes the upload photos to
 * enqueueUploads. That method adds them to a shared concurrent queue and starts an UploadTask on
 * the work executor only when workerStarted flips from false to true. The task peeks at the head
 * of the queue, fetches credentials, then issues an AccountRequest built from the photo, and
 * removes the photo once that chain ends either way. onDestroy stops the loop and empties the
 * queue.
 */
package com.calvevik.date.main.me.mvp;

import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.mvp.BasePresenter;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.request.AccountRequest;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoUploadPresenter extends BasePresenter<PhotoUploadView> {

    /**
     * Created on the first enqueue and read by both the calling thread and the worker thread.
     */
    private ConcurrentLinkedQueue<Photo> photoQueue;
    /**
     * workerStarted allows only one worker at a time. workerRunning is the loop condition, cleared
     * by onDestroy or when the queue runs empty.
     */
    private final AtomicBoolean workerStarted = new AtomicBoolean(false);
    private final AtomicBoolean workerRunning = new AtomicBoolean(false);

    /**
     * Queues the photos whose status needs an upload and returns the remaining ones.
     */
    public List<Photo> filterPhotos(List<Photo> photoList) {
        // 9 is only the starting capacity of these lists. Longer lists still fit.
        List<Photo> needShowPhotos = new ArrayList<>(9);
        List<Photo> needUploadPhotos = new ArrayList<>(9);
        for (int i = 0; i < photoList.size(); i++) {
            Photo item = photoList.get(i);
            // isTypeThree decides by status which photos go to the upload queue. Those photos are
            // left out of the returned list.
            if (UserSession.getInstance().isTypeThree(item.getStatus())) {
                needUploadPhotos.add(item);
            } else {
                needShowPhotos.add(item);
            }
        }
        if (needUploadPhotos.size() > 0) {
            enqueueUploads(needUploadPhotos);
        }
        return needShowPhotos;
    }

    private void enqueueUploads(List<Photo> uploadablePhotos) {
        if (photoQueue == null) {
            photoQueue = new ConcurrentLinkedQueue<>(uploadablePhotos);
        } else {
            for (int i = 0; i < uploadablePhotos.size(); i++) {
                Photo item = uploadablePhotos.get(i);
                // contains compares with Photo.equals, so a photo already waiting is not offered
                // twice. The very first batch is copied into the new queue as given.
                if (!photoQueue.contains(item)) {
                    photoQueue.offer(item);
                }
            }
        }

        // compareAndSet lets only one caller launch a worker. Later calls only add photos for the
        // running worker to pick up.
        if (workerStarted.compareAndSet(false, true)) {
            workerRunning.set(true);
            // The token is captured once per worker, so a running worker keeps using the token it
            // started with.
            final String accessToken = UserSession.getInstance().getAccessToken();
            final UploadTask uploadTask = new UploadTask(accessToken);
            TaskExecutor.getInstance().getWorkExecutor().execute(uploadTask);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop sees the cleared flag at its next check and exits. Clearing the queue drops the
        // photos still pending.
        workerRunning.set(false);
        if (photoQueue != null) {
            photoQueue.clear();
        }
    }

    private final class UploadTask implements Runnable {

        private UserService2 uploader;
        private String accessToken;
        private Photo currentPhoto;

        UploadTask(String accessToken) {
            this.accessToken = accessToken;
            uploader = new UserService2();
        }

        @Override
        public void run() {
            while (workerRunning.get()) {
                // peek leaves the photo at the head. Only the remove calls in the subscribe
                // callbacks take it out.
                currentPhoto = peekNextPhoto();
                if (currentPhoto == null) {
                    // Both flags are cleared and then the queue is checked again. If
                    // enqueueUploads offered a photo right after the empty peek, its compareAndSet
                    // saw true and started nothing, so this worker takes the flag back and
                    // continues instead of leaving that photo behind.
                    workerRunning.set(false);
                    workerStarted.set(false);
                    if (peekNextPhoto() != null && workerStarted.compareAndSet(false, true)) {
                        workerRunning.set(true);
                        continue;
                    }
                    break;
                }
                Observable<? extends HttpResp> stsCredential = ApiRepository.getInstance().fetchStsCredentials();
                // A photo leaves the queue once its request has finished, successfully or not
                stsCredential.flatMap(httpResp -> {
                    if (!httpResp.isSuccessful()) {
                        // Throwing here sends the chain to the error callback, which still removes
                        // the photo.
                        throw new IllegalStateException("Credential request failed");
                    }
                    // The request uses the photo id, as text, for the code and the photo's pic for
                    // the token.
                    final AccountRequest request = uploader.account().setCode(String.valueOf(currentPhoto.getId())).setToken(currentPhoto.getPic());
                    request.setAccessToken(accessToken);
                    return request.logout();
                }).subscribe(httpResp -> photoQueue.remove(currentPhoto),
                        throwable -> photoQueue.remove(currentPhoto));
            }
        }

        /**
         * Locks on this task. Returns null until the first enqueue has created the queue.
         */
        synchronized Photo peekNextPhoto() {
            if (photoQueue == null) {
                return null;
            }
            return photoQueue.peek();
        }

    }

}
