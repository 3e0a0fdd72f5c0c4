/*
 * Holds a linked third-party account's id, type and nickname, all as strings with getters and
 * setters and no checking.
 */
package com.talviren.httplib.dto;

public class UserThirdDto {
    private String thirdId; // 第三方账号id
    private String thirdType; // 第三方类型
    private String thirdName; // 第三方昵称

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }
}
