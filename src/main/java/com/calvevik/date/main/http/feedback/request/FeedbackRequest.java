/*
 * Stores report and suggestion parameters through chained setters and turns them into
 * FeedbackService POSTs, each sending the inherited url value as the access_token field. Three
 * calls read the fields: submitReport, submitProposal and getReportTypes; the other two methods
 * delegate to these.
 */
package com.calvevik.date.main.http.feedback.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.feedback.service.FeedbackService;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import java.util.List;

/**
 * 功能描述：反馈请求方式
 */
public class FeedbackRequest extends ApiConfig {
    private final FeedbackService service;

    public FeedbackRequest(FeedbackService service) {
        this.service = service;
    }

    // 举报用户 提交
    private String to;
    /**
     * to and tid are used only by submitReport; when left null, Retrofit leaves them out of the
     * form.
     */
    private String tid;

    // 获取类型
    private String type;

    // 提交建议
    private String attach, content;

    // 举报关联的 id
    private String postId, videoId, teamId;

    public FeedbackRequest setTo(String to) {
        this.to = to;
        return this;
    }

    public FeedbackRequest setTid(String tid) {
        this.tid = tid;
        return this;
    }

    public FeedbackRequest setType(String type) {
        this.type = type;
        return this;
    }

    public FeedbackRequest setPostId(String postId) {
        this.postId = postId;
        return this;
    }

    public FeedbackRequest setAttach(String attach) {
        this.attach = attach;
        return this;
    }

    public FeedbackRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public FeedbackRequest setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public FeedbackRequest setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    /**
     * 提交举报
     */
    public Observable<HttpResp> submitReport() {
        // Sends every stored field except type; attach and content are shared with submitProposal,
        // so a reused instance carries them into both.
        return service.submitReport(url, to, tid, attach, postId, videoId, teamId, content);
    }

    /**
     * 提交建议
     */
    public Observable<HttpResp> submitProposal() {
        // Only attach and content go out with the token; report fields set on the same instance
        // are ignored.
        return service.submitProposal(url, attach, content);
    }

    /**
     * 获取举报类型 /report/report/type
     */
    public Observable<HttpResp<List<ReportType>>> getReportTypes() {
        // type is the only stored field this call reads.
        return service.getReportTypes(url, type);
    }

    /** Same as getReportTypes. */
    public Observable<HttpResp<List<ReportType>>> fetchReportTypes() {
        return getReportTypes();
    }

    /** Sends a suggestion (content and attached pictures); same as submitProposal. */
    public Observable<HttpResp> submitFeedback() {
        return submitProposal();
    }
}
