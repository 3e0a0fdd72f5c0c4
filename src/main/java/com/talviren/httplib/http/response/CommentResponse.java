/*
 * Response holding two CommentDto lists, the full comment list and a hot list, beside the
 * inherited status fields.
 */
package com.talviren.httplib.http.response;

import com.talviren.httplib.dto.CommentDto;

import java.util.List;

public class CommentResponse extends  BaseResponse {
    /**
     * Null until setCommentList is called; the getter returns the stored list itself.
     */
    private List<CommentDto> commentList;
    private List<CommentDto> hotList;

    public List<CommentDto> getCommentList() {
        return commentList;
    }

    public List<CommentDto> getHotList() {
        return hotList;
    }

    public void setCommentList(List<CommentDto> commentList) {
        this.commentList = commentList;
    }

    public void setHotList(List<CommentDto> hotList) {
        this.hotList = hotList;
    }
}
