/*
 * Holds the status code and message that every response class here inherits. Both are Strings and
 * are null until set.
 */
package com.talviren.httplib.http.response;

public class BaseResponse {
   private String reCode;
   private String reMsg;

    public String getReCode() {
        return reCode;
    }

    public String getReMsg() {
        return reMsg;
    }

    public void setReCode(String reCode) {
        this.reCode = reCode;
    }

    public void setReMsg(String reMsg) {
        this.reMsg = reMsg;
    }
}
