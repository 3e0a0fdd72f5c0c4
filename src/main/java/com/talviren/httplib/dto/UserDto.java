/*
 * User record that can be both stored in a local xUtils database table named "user" and passed
 * between Android components as a Parcelable. The xUtils annotations map the columns, and the
 * Parcel constructor and writeToParcel carry the same ten values in one fixed order. The list of
 * third-party entries is held only in memory: it is neither a column nor part of the parcel.
 */
package com.talviren.httplib.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Column names match the field names, so renaming a column here changes which stored data the
 * field maps to.
 */
@Table(name = "user")
public class UserDto implements Parcelable {

    @Column(name = "phone")
    private String phone;

    @Column(name = "loginPwd")
    private String loginPwd;

    @Column(name = "nickName")
    private String nickName;

    @Column(name = "headImg")
    private String headImg;

    @Column(name = "gender")
    private String gender;

    @Column(name = "userName")
    private String userName;

    @Column(name = "thirdId")
    private String thirdId;

    @Column(name = "thirdType")
    private String thirdType;

    @Column(name = "thirds")
    private String thirds;

    /**
     * With autoGen set to false, the database does not assign the id, so userId must be set before
     * the object is saved.
     */
    @Column(name = "userId", autoGen = false, isId = true)
    private Integer userId;

    /**
     * Without a Column annotation this list is not stored, and it is not written to the parcel
     * either, so a copy rebuilt from a parcel always has a null list.
     */
    private List<UserThirdDto> userThirds;

    public UserDto() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping any two lines on one
     * side only would put values into the wrong fields.
     */
    protected UserDto(Parcel in) {
        phone = in.readString();
        loginPwd = in.readString();
        nickName = in.readString();
        headImg = in.readString();
        gender = in.readString();
        userName = in.readString();
        thirdId = in.readString();
        thirdType = in.readString();
        thirds = in.readString();
        // readValue pairs with writeValue, which records the value's type, so a null userId comes
        // back as null rather than 0.
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild UserDto objects and
     * arrays from a parcel.
     */
    public static final Creator<UserDto> CREATOR = new Creator<UserDto>() {
        @Override
        public UserDto createFromParcel(Parcel in) {
            return new UserDto(in);
        }

        @Override
        public UserDto[] newArray(int size) {
            return new UserDto[size];
        }
    };

    public String getGender() {
        return gender;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getThirdType() {
        return thirdType;
    }

    public String getThirds() {
        return thirds;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public List<UserThirdDto> getUserThirds() {
        return userThirds;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public void setThirds(String thirds) {
        this.thirds = thirds;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserThirds(List<UserThirdDto> userThirds) {
        this.userThirds = userThirds;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and the id, and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(loginPwd);
        dest.writeString(nickName);
        dest.writeString(headImg);
        dest.writeString(gender);
        dest.writeString(userName);
        dest.writeString(thirdId);
        dest.writeString(thirdType);
        dest.writeString(thirds);
        // userId is written last and with writeValue, matching the final readValue in the Parcel
        // constructor.
        dest.writeValue(userId);
    }
}
