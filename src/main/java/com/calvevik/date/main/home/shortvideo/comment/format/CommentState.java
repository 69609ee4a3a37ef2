/*
 * Holds one process-wide set of comment-screen state, reached through getInstance(). It covers the
 * video being commented on, the loaded comment list, the selected comment and a detail record:
 * position, comment id, source id and source text. setDetail fills the detail record and the video
 * info together. resetDetail and clearAll each clear a different subset of fields, so callers
 * choose which to use by what must survive. formatCount turns counts into short display strings.
 */
package com.calvevik.date.main.home.shortvideo.comment.format;

import com.calvevik.date.main.http.shortvideo.model.VideoComment;
import com.calvevik.date.utils.DecimalUtils;

import java.util.List;

public class CommentState {

    /**
     * -1 means no detail is set: setDetail stores the caller's index and resetDetail puts -1 back.
     */
    private int position = -1;
    private String commentId;
    private String videoId, videoTag;
    private List<VideoComment> comments;
    private VideoComment selectedComment;
    private String sourceId;
    private String sourceText;
    private CommentState() {

    }

    public int getPosition() {
        return position;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setComments(List<VideoComment> comments) {
        this.comments = comments;
    }

    public List<VideoComment> getComments() {
        return comments;
    }

    public void setSelectedComment(VideoComment selectedComment) {
        this.selectedComment = selectedComment;
    }

    public VideoComment getSelectedComment() {
        return selectedComment;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceText() {
        return sourceText;
    }

    /**
     * The instance is built the first time getInstance touches this holder class, and JVM class
     * initialisation runs that only once.
     */
    private static final class InstanceHolder {
        static final CommentState INSTANCE = new CommentState();
    }

    public static CommentState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setVideoInfo(String videoId, String videoTag) {
        this.videoId = videoId;
        this.videoTag = videoTag;
    }

    public String getVideoTag() {
        return videoTag;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * At 10000 and above, the count is passed to DecimalUtils.divide2 with divisor 10000 and scale
     * 1, and "w" is appended; 9999 comes back as "9999".
     */
    public String formatCount(long count) {
        return count >= 10000 ? DecimalUtils.divide2(String.valueOf(count), String.valueOf(10000), 1)+"w" : String.valueOf(count);
    }

    /**
     * Overwrites videoId and videoTag as well, so it replaces any earlier setVideoInfo call.
     */
    public void setDetail(int position, String commentId, String sourceText, String videoId, String videoTag, String sourceId) {
        this.videoId = videoId;
        this.videoTag = videoTag;
        this.position = position;
        this.commentId = commentId;
        this.sourceText = sourceText;
        this.sourceId = sourceId;
    }

    /**
     * Only the detail record is cleared: video id and tag, the comment list and the selected
     * comment stay.
     */
    public void resetDetail() {
        this.position = -1;
        this.commentId = null;
        this.sourceText = null;
        this.sourceId = null;
    }

    /**
     * position and commentId are not touched here; resetDetail is the call that clears those.
     */
    public void clearAll() {
        comments = null;
        selectedComment = null;
        sourceText = null;
        sourceId = null;
        videoId = null;
        videoTag = null;
    }

}
