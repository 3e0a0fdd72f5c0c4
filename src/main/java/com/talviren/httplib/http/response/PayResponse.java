/*
 * Response holding two payment info strings, payInfo and wechatPayInfo, which are stored and
 * returned unchanged, plus the inherited status code and message.
 */
package com.talviren.httplib.http.response;

public class PayResponse extends BaseResponse {
    private String payInfo;
    private String wechatPayInfo;

    public String getPayInfo() {
        return payInfo;
    }

    public String getWechatPayInfo() {
        return wechatPayInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setWechatPayInfo(String wechatPayInfo) {
        this.wechatPayInfo = wechatPayInfo;
    }
}
