package com.talviren.clouddocumentary.main.me.window;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.httplib.dto.UserDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.manager.UserManager;

class LoginDialog$2$1 extends HttpResultListener<UserResponse> {
    final LoginDialog$2 outer;

    LoginDialog$2$1(LoginDialog$2 outer, Context context) {
        super(context);
        this.outer = outer;
    }

    @Override
    public void onResultSuccess(String resultJson, UserResponse info) {
        UserDto user = info.getUserInfo();
        // The third-party list is stored as a JSON string only when it is non-empty; otherwise
        // thirds is left unchanged.
        if (user.getUserThirds() != null && !user.getUserThirds().isEmpty()) {
            user.setThirds(JSON.toJSONString(user.getUserThirds()));
        }
        // Save the user before notifying the host, which must be a MainActivity or the cast fails.
        UserManager.getInstance(outer.dialog.getActivity()).setUser(user);
        ((MainActivity) outer.dialog.getActivity()).dispatchResultToMe(1111);
        outer.dialog.dismiss();
    }
}
