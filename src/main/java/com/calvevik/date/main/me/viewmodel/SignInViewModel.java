/*
 * Fetches the sign-in configuration for the session's access token and publishes it through
 * signInData. signIn wraps the HTTP Observable in a Single, passes it through ResponseTransformer
 * and subscribes; a value goes into signInData, while any error goes to handleError, which drops
 * it and leaves signInData at its last value. Each call adds its subscription to disposables,
 * which onCleared disposes.
 */
package com.calvevik.date.main.me.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.main.bean.SignInData;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

public class SignInViewModel extends ViewModel {

    private MutableLiveData<SignInData> signInData = new MutableLiveData<>();

    private CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<SignInData> getSignInData() {
        return signInData;
    }

    public void signIn() {

        // Single.fromObservable signals NoSuchElementException if the source completes without an
        // item, and an error if it emits more than one, so both cases end in handleError.
        disposables.add(Single.fromObservable(HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.signConfigPath)
                .param("access_token", UserSession.getInstance().getAccessToken())
                .requestClass(SignInData.class))
                .compose(new ResponseTransformer<>())
                .subscribe(new Consumer<SignInData>() {
                    @Override
                    public void accept(SignInData o) throws Exception {
                        onSignInLoaded(o);
                    }

                    private void onSignInLoaded(SignInData respData) {
                        signInData.setValue(respData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        handleError(e);
                    }
                }));
    }

    private static void handleError(Throwable throwable) throws Exception {
        // errors are ignored
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.dispose();
    }
}
