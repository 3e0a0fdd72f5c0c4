/*
 * Plain data holder that pairs a comment id with a timestamp and a phone number; fields start
 * null, and the setters assign without checks.
 */
package com.talviren.httplib.dto;

public class RecommendDto {

    private Integer commentId; // 评论ID
    /**
     * A Long, so an unset time is null, and unboxing it throws NullPointerException.
     */
    private Long addTime; // 时间戳
    private String phone; // 手机号

    /**
     * @return addTime
     */
    public Long getAddTime() {
        return addTime;
    }

    /**
     * @return commentId
     */
    public Integer getCommentId() {
        return commentId;
    }

    /**
     * @return phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param addTime
     */
    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    /**
     * @param commentId
     */
    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    /**
     * @param phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

}
