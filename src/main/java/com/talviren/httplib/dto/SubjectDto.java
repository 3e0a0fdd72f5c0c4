/*
 * Holds a subject's id, title, description, cover image and add time. It implements Serializable
 * so it can travel in an Intent or Bundle. The id and time are boxed and may be null when no value
 * was set.
 */
package com.talviren.httplib.dto;

import java.io.Serializable;

public class SubjectDto implements Serializable {
    private Integer subjectId; // 专题id
    private String title; // 标题
    private String description; // 描述
    private String coverImg; // 封面图片
    private Long addTime; // 添加时间

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }
}
