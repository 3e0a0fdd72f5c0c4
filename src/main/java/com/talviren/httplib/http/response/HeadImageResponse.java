/*
 * Response holder adding one head-image address string to BaseResponse, null until setHeadImg is
 * called.
 */
package com.talviren.httplib.http.response;

public class HeadImageResponse extends BaseResponse {
    private String headImg; // 头像地址

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
