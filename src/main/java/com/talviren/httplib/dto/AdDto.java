/*
 * Holds an image and a link as strings with getters and setters.
 */
package com.talviren.httplib.dto;

public class AdDto {
    private String img; // 广告图片
    private String url; // 广告链接

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
