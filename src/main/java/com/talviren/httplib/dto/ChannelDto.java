/*
 * Holds a channel's id, name and type with getters and setters. The type is a free string with no
 * checking here.
 */
package com.talviren.httplib.dto;

public class ChannelDto {
    private Integer channelId; // 频道id
    private String name; // 频道名称
    private String type; // 频道类型

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
