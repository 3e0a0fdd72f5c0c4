/*
 * Mutable holder for what to share: title, text, image path, image URL, link URL and title URL,
 * plus a share type. Callers fill it through setters and read it through getters.
 */
package com.talviren.sharesdk;

import cn.sharesdk.framework.Platform;

public class ShareContent {
    private String title;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String url;
    /**
     * titleUrl has a getter but no setter, so it stays null on every instance.
     */
    private String titleUrl;
    /**
     * Defaults to Platform.SHARE_TEXT until setShareType changes it.
     */
    private int shareType = Platform.SHARE_TEXT;

    public String getTitle() {
        return title;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public int getShareType() {
        return shareType;
    }
}
