/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity, the activity WeChat opens in the app
 * (the app's wxapi.WXEntryActivity extends it). Here WeChat's request comes as the intent's extras: EXTRA_REQUEST
 * is REQUEST_GET (WeChat asks the app for a message) or REQUEST_SHOW (WeChat shows an app message); EXTRA_EXT_INFO,
 * if given, makes the message an app-extend one with that extInfo. The request is handed on, then the activity closes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wechat_request";
    public static final String EXTRA_EXT_INFO = "wechat_ext_info";
    public static final String REQUEST_GET = "get";
    public static final String REQUEST_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        if (intent.hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
        }
        if (REQUEST_GET.equals(intent.getStringExtra(EXTRA_REQUEST))) {
            onGetMessageFromWXReq(msg);
        } else if (REQUEST_SHOW.equals(intent.getStringExtra(EXTRA_REQUEST))) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
