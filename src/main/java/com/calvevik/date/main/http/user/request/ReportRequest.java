/*
 * Builds ReportApi calls. fetchReasons takes its token from the inherited url, falling back to the
 * setToken value, and sends the type chosen with setType. fetchReportTypes passes url and token as
 * they are.
 */
package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.user.api2.ReportApi;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class ReportRequest extends ApiConfig {

    private final ReportApi api;

    private String token;
    private String reportType;
    private String content;

    private String type;

    public ReportRequest(ReportApi api) {
        this.api = api;
    }

    public ReportRequest setReportType(int reportType) {
        // Stored as text, so setReportType(3) keeps "3".
        this.reportType = String.valueOf(reportType);
        return this;
    }

    public ReportRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public ReportRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public Observable<HttpResp<ResultList<ReportType>>> fetchReportTypes() {
        return api.getReportReasons(url, token);
    }

    public Observable<HttpResp> submitReport() {
        return api.deletePost(url, reportType, content);
    }

    /** Which reasons are listed (fetchReasons). */
    public ReportRequest setType(String type) {
        this.type = type;
        return this;
    }

    public Observable<HttpResp<ResultList<ReportType>>> fetchReasons() {
        // type is null until setType runs, and the call is still made with that null.
        return api.getReportReasons(url != null ? url : token, type);
    }
}
