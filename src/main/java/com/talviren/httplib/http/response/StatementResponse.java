/*
 * Response holder adding the statement text, kept in remarks, to BaseResponse; null until set.
 */
package com.talviren.httplib.http.response;

public class StatementResponse extends BaseResponse {
    private String remarks; // 声明内容

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
