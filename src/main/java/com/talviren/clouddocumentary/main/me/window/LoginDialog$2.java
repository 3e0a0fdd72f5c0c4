package com.talviren.clouddocumentary.main.me.window;

import android.os.Handler;
import android.os.Message;

import com.talviren.httplib.HttpHelper;
import com.talviren.sharesdk.OtherAccount;

class LoginDialog$2 implements Handler.Callback {
    final LoginDialog dialog;

    LoginDialog$2(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is expected to be the OtherAccount posted by LoginDialog$1.onComplete.
        OtherAccount account = (OtherAccount) msg.obj;
        HttpHelper.getUserParams().loginWithThirdAccount(account.getUserId(), dialog.thirdType, account.getUserName(), account.getHeadImg(), new LoginDialog$2$1(this, dialog.getActivity()));
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }
}
