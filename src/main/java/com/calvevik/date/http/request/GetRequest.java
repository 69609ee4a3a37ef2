package com.calvevik.date.http.request;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/** A LiveDataRequest sent as GET, the parameters in the query. */
public class GetRequest extends LiveDataRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Observable<ResponseBody> buildObservable() {
        return apiManager.get(url, headers.headersMap, httpParams.urlParamsMap);
    }
}
