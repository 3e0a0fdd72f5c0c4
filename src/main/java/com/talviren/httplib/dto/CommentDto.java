/*
 * Plain data holder for one comment. Every field is a nullable wrapper or String and stays null
 * until set. toString builds a one-line dump for logging.
 */
package com.talviren.httplib.dto;

/**
 * 评论
 */
public class CommentDto {

    private Integer commentId; // 评论ID
    /**
     * Carries no label of its own; toString prints it in quotes.
     */
    private String title;
    private Long addTime;    // 评论时间
    private String content;  // 回复的内容
    private String nickName; // 评论人姓名
    private String headImg;  // 头像
    /**
     * Counts are Integer, so an unset count is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer praiseCount; // 点赞数
    private Integer despiseCount; // 踩
    private Integer infoId; // 文章ID
    /**
     * Kept as a String rather than a boolean, so callers test its text.
     */
    private String isPraise; // 是否已经点赞过了

    @Override
    public String toString() {
        // Prints every field except infoId, with String values in single quotes; null fields print
        // as null.
        return "CommentDto{" +
                "commentId=" + commentId +
                ", title='" + title + '\'' +
                ", addTime=" + addTime +
                ", content='" + content + '\'' +
                ", nickName='" + nickName + '\'' +
                ", headImg='" + headImg + '\'' +
                ", praiseCount=" + praiseCount +
                ", despiseCount=" + despiseCount +
                ", isPraise='" + isPraise + '\'' +
                '}';
    }

    /**
     * @return addTime
     */
    public Long getAddTime() {
        // Returns the stored Long as it is, or null if it was never set.
        return addTime;
    }

    /**
     * @return commentId
     */
    public Integer getCommentId() {
        return commentId;
    }

    /**
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return despiseCount
     */
    public Integer getDespiseCount() {
        return despiseCount;
    }

    /**
     * @return headImg
     */
    public String getHeadImg() {
        return headImg;
    }

    /**
     * @return infoId
     */
    public Integer getInfoId() {
        return infoId;
    }

    /**
     * @return isPraise
     */
    public String getIsPraise() {
        // Returns the raw text; nothing here converts it to a boolean.
        return isPraise;
    }

    /**
     * @return nickName
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * @return praiseCount
     */
    public Integer getPraiseCount() {
        return praiseCount;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return title;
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
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param despiseCount
     */
    public void setDespiseCount(Integer despiseCount) {
        this.despiseCount = despiseCount;
    }

    /**
     * @param headImg
     */
    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * @param infoId
     */
    public void setInfoId(Integer infoId) {
        this.infoId = infoId;
    }

    /**
     * @param isPraise
     */
    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    /**
     * @param nickName
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * @param praiseCount
     */
    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * @param title
     */
    public void setTitle(String title) {
        // Like every setter here, it assigns without validation, so null or empty values are
        // accepted.
        this.title = title;
    }

}
