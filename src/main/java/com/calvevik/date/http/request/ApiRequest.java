package com.calvevik.date.http.request;

/** The request HttpClient.createRequest gives: a LiveDataRequest sent as a POST form. */
public class ApiRequest extends LiveDataRequest {

    public ApiRequest(String url) {
        super(url);
    }
}
