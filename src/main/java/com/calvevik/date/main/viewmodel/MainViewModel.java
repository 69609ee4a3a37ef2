/*
 * Extends UserDetailsViewModel and owns a CompositeDisposable, which is disposed in onCleared
 * after the parent's own cleanup.
 */
package com.calvevik.date.main.viewmodel;

import com.calvevik.date.main.http.live.service.LiveService;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;

import io.reactivex.disposables.CompositeDisposable;

public class MainViewModel extends UserDetailsViewModel {

    private final LiveService liveHttpApi = new LiveService();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes every subscription added to the composite when the view model is cleared.
        disposables.dispose();
    }
}
