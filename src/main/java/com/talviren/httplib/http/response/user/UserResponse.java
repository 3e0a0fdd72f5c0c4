/*
 * Response body that carries one UserDto beside the BaseResponse fields; userInfo stays null until
 * set.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.response.BaseResponse;

public class UserResponse extends BaseResponse {

    private UserDto userInfo;

    public UserDto getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserDto userInfo) {
        this.userInfo = userInfo;
    }
}
