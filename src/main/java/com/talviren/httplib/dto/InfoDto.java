package com.talviren.httplib.dto;

/**
 * Article data holder. All fields are boxed and stay null until they are set.
 */
public class InfoDto {

    /**
     * Integer, the same type as CommentDto.infoId.
     */
    private Integer infoId; // 推荐资讯id
    private String title; // 标题
    private String description; // 描述
    private String content; // 内容
    private Long addTime;// 添加时间
    private String coverImg; // 封面图片
    /**
     * A Long, whereas counts in CommentDto are Integers.
     */
    private Long commentCount; // 评论个数
    /**
     * A String rather than a Boolean, like CommentDto.isPraise.
     */
    private String isCollect; // 是否收藏

    /**
     * @return addTime
     */
    public Long getAddTime() {
        return addTime;
    }

    /**
     * @return commentCount
     */
    public Long getCommentCount() {
        return commentCount;
    }

    /**
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return coverImg
     */
    public String getCoverImg() {
        return coverImg;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return infoId
     */
    public Integer getInfoId() {
        return infoId;
    }

    /**
     * @return isCollect
     */
    public String getIsCollect() {
        return isCollect;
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
     * @param commentCount
     */
    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param coverImg
     */
    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    /**
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param infoId
     */
    public void setInfoId(Integer infoId) {
        this.infoId = infoId;
    }

    /**
     * @param isCollect
     */
    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
