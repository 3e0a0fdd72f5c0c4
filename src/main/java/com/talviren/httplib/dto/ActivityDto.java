/*
 * Holds one activity's id, name, description, cover image and page address as plain fields with
 * getters and setters. It implements Serializable, so it can be put in an Intent or Bundle as an
 * extra. The id is a boxed Integer and can be null when no value was set.
 */
package com.talviren.httplib.dto;

import java.io.Serializable;

public class ActivityDto implements Serializable {
    private Integer activityId; // 活动id
    private String name; // 活动名称
    private String description; // 描述
    private String coverImg; // 封面图片
    private String url; // 活动页面地址

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
