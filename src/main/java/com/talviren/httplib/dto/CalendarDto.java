/*
 * Holds one calendar entry with its text, image, date, time, importance and two comparison values.
 * All values stay as received: the date and time are kept as strings and never parsed here, and
 * pre and expect are also strings. The id and star fields are boxed Integers, so either may be
 * null when no value was set.
 */
package com.talviren.httplib.dto;

public class CalendarDto {
    private Integer calendarId; // 日历id
    private String title; // 标题
    private String description; // 描述
    private String img; // 图片
    private String date; // 日期 yyyy-MM-dd
    private String time; // 时间 HH:mm
    private Integer star; // 重要程度
    private String pre; // 前值
    private String expect; // 预期值

    public Integer getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Integer calendarId) {
        this.calendarId = calendarId;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getStar() {
        return star;
    }

    public void setStar(Integer star) {
        this.star = star;
    }

    public String getPre() {
        return pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getExpect() {
        return expect;
    }

    public void setExpect(String expect) {
        this.expect = expect;
    }
}
