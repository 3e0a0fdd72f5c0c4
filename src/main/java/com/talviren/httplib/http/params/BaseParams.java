/*
 * Builds xUtils RequestParams for an endpoint and adds language, app version code and platform to
 * each one, reading them from a Context that init() stores in a static field. Subclasses call
 * createParams and then add their own fields.
 */
package com.talviren.httplib.http.params;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talviren.httplib.http.url.HttpURL;

import org.xutils.http.RequestParams;

/**
 * 功能：基础参数
 */

public class BaseParams {
	/**
	 * Shared by this class and all subclasses; it stays null until init() runs.
	 */
	public static Context context;
	
	/**
	 * 设置上下文
	 */
	public static void init(Context context) {
		BaseParams.context = context;
	}

	/**
	 * 创建参数
	 * @param url 请求地址
	 */
	public RequestParams createParams(HttpURL url) {
		RequestParams params = new RequestParams(url.getUrl());
		addCommonParams(params);
		return params;
	}

	/**
	 * 添加常用参数
	 */
	public RequestParams addCommonParams(RequestParams params) {

		// No request can be built before init() has stored a Context.
		if (context == null) {
			throw new IllegalArgumentException("Please call init() first!");
		}
		// 当前App版本
		PackageManager packageManager = context.getPackageManager();
		try {
			// If this lookup throws, none of the three common parameters are added, and the params
			// are returned without them.
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			String lang = context.getResources().getConfiguration().locale
					.getLanguage();
			// Only Chinese passes through: a locale language of "zh" sends "zh", while "ja" or
			// "fr" sends "en".
			params.addParameter("language", lang.equals("zh") ? "zh" : "en");
			params.addParameter("version", String.valueOf(packageInfo.versionCode));
			params.addParameter("platform", "android");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return params;
	}
}
