package com.calvevik.common.rx;

/**
 * For HttpResp streams: the request runs on io and the response (or error) arrives on the main
 * thread; the HttpResp itself is passed on, callers check isSuccessful(). Works on Observable,
 * Single, Maybe and Flowable chains.
 */
public class ResponseTransformer<T> extends SchedulerTransformer<T> {
}
