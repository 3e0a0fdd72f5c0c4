/*
 * Holds a message's id, title, content and add time. It implements Serializable so it can be
 * passed as an extra. The add time is a Long whose unit is not fixed here.
 */
package com.talviren.httplib.dto;

import java.io.Serializable;

public class MessageDto implements Serializable {
    private Integer id; // 消息id
    private String title; // 标题
    private String content; // 内容
    private Long addTime; // 添加时间

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }
}
