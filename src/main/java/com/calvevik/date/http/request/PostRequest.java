package com.calvevik.date.http.request;

/** A LiveDataRequest sent as a POST form (see BaseBodyRequest for other bodies). */
public class PostRequest extends LiveDataRequest {

    public PostRequest(String url) {
        super(url);
    }
}
