/*
 * Wraps GreetService so a caller can send a greeting as one form POST built wholly from a supplied
 * map, getting back an Observable of the response.
 */
package com.calvevik.date.main.http.dynamic.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.dynamic.service.GreetService;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 功能描述：GreetRequest （打招呼）
 */
public class GreetRequest extends ApiConfig {
    private final GreetService service;

    public GreetRequest(GreetService service) {
        this.service = service;
    }

    /**
     * Unlike the PostRequest calls, nothing from the inherited url field is added, so params is
     * the whole form body.
     */
    public Observable<HttpResp<Post>> setGreet(Map<String, String> params) {
        return service.setGreet(params);
    }

    /** Same as setGreet. */
    public Observable<HttpResp<Post>> publish(Map<String, String> params) {
        return setGreet(params);
    }
}
