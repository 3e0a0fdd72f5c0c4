/*
 * Serializable holder for a third-party user profile as filled in by ParseOtherUser: id, platform
 * type, nickname, location, gender code and avatar address. toString prints all eight fields,
 * including those no method here sets.
 */
package com.talviren.sharesdk;

import java.io.Serializable;

public class OtherAccount implements Serializable {
    private String userId;
    private String otherType;
    private String userName;
    /**
     * Neither country nor city is assigned anywhere in this class.
     */
    private String country;
    private String city;
    private String province;
    /**
     * Gender code set by ParseOtherUser: "0" for male and "1" for every other value.
     */
    private String gender;
    private String headImg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setOtherType(String otherType) {
        this.otherType = otherType;
    }

    public String getUserName() {
        return userName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "OtherAccount [userId=" + userId + ", otherType=" + otherType + ", userName=" + userName + ", country=" + country + ", city=" + city + ", province=" + province
                + ", gender=" + gender + ", headImg=" + headImg + "]";
    }
}
