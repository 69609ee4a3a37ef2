/*
 * Builds sentence list, create and delete requests on one SentenceApi. The with methods store
 * values and return this. Each request method reads only the fields it needs plus the inherited
 * url, which goes out as the access_token field. Stored values are not cleared after a request.
 */
package com.calvevik.date.main.http.comm.service;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.comm.facade.CommFacade;
import com.calvevik.date.main.http.comm.api.SentenceApi;
import com.calvevik.date.main.http.comm.model.CommWords;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

/**
 * 常用语 API 服务类
 */
public class SentenceService extends ApiConfig {
    /**
     * peerId, page and limit are used only by listSentences, sentence only by submitSentence, and
     * sentenceId only by deleteSentence.
     */
    private String peerId;
    private String page;
    private String limit;
    private String sentence;
    private String sentenceId;

    public SentenceService(SentenceApi api) {
        super();
        this.api = api;
    }

    private final SentenceApi api;

    public SentenceService withSentence(String sentence) {
        this.sentence = sentence;
        return this;
    }

    public SentenceService withSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
        return this;
    }

    public SentenceService withPeerId(String peerId) {
        this.peerId = peerId;
        return this;
    }

    public SentenceService withPage(int page) {
        // Stores the number as text, so 2 becomes "2". Without this call, page is sent as null.
        this.page = String.valueOf(page);
        return this;
    }

    public SentenceService withLimit(int limit) {
        // Converted the same way as page; an unset limit is sent as null.
        this.limit = String.valueOf(limit);
        return this;
    }

    public Observable<HttpResp<ResultList<CommWords>>> listSentences() {
        return api.listSentences(peerId, page, limit, url);
    }

    /** Saves the sentence (withSentence). */
    public Observable<HttpResp> submitSentence() {
        return api.createSentence(sentence, url);
    }

    /** A new builder on the shared client. */
    public static SentenceService createSentence() {
        // Each call builds a separate facade and service, so values set on one builder never reach
        // another.
        return new CommFacade().sentence();
    }

    public SentenceService withAccessToken(String token) {
        // Replaces the inherited url that every request method here sends as access_token, so call
        // it before building a request.
        this.url = token;
        return this;
    }

    public Observable<HttpResp> deleteSentence() {
        // Sends whatever sentenceId holds; if withSentenceId was never called, it is null.
        return api.deleteSentence(sentenceId, url);
    }
}
