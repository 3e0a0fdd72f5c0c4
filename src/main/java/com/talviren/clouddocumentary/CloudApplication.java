/*
 * Initializes the xUtils runtime, the shared request parameters and the image helper once per
 * process, each given the application context.
 */
package com.talviren.clouddocumentary;

import android.app.Application;

import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.http.params.BaseParams;

import org.xutils.x;

/**
 * 程序入口：任何页面之前初始化xUtils、请求参数和图片加载
 */
public class CloudApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        BaseParams.init(this);
        ImageHelper.getInstance().init(this);
    }
}
