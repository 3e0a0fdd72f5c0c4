/*
 * Response holder adding the VIP guide text to BaseResponse as one string, which stays null until
 * setContent stores it.
 */
package com.talviren.httplib.http.response.signal;

import com.talviren.httplib.http.response.BaseResponse;

public class VipGuideResponse extends BaseResponse {
    private String content; // VIP指导内容

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
