/*
 * Builds and posts the news requests: comment lists, praising, commenting, collecting, article
 * detail, the channel list, article lists and topic lists. Each method starts from createParams so
 * the common language, version and platform fields are present. It then adds its own body fields
 * as strings, sets the expected response class on the listener, and returns the Cancelable from
 * HttpHelper.post2. For comment lists and article detail the userId comes from UserManager rather
 * than from the caller.
 */
package com.talviren.httplib.http.params;

import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.ChannelResponse;
import com.talviren.httplib.http.response.CommentResponse;
import com.talviren.httplib.http.response.calendar.SubjectResponse;
import com.talviren.httplib.http.response.information.InfoResponse;
import com.talviren.httplib.http.response.information.InformationResponse;
import com.talviren.httplib.http.type.TypeInformation;
import com.talviren.httplib.http.type.TypePraise;
import com.talviren.httplib.http.url.HttpURL;
import com.talviren.httplib.manager.UserManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 功能：资讯参数
 */

public class InformationParams extends BaseParams {
	/**
	 * Obtained once in the constructor from the static Context, so it depends on what init()
	 * stored before this object was created.
	 */
	private UserManager userManager;
	
	public InformationParams(){
		userManager = UserManager.getInstance(context);
	}
	
	/**
	 * 获取评论列表
	 * @param infoId 资讯ID
	 * @param start 起始位置
	 * @param limit 数量
	 * @param listener 监听器
	 */
	public Callback.Cancelable getCommentList(int infoId, int start, int limit, HttpResultListener<CommentResponse> listener) {
		RequestParams params = createParams(HttpURL.INFORMATION_COMMENT_LIST);
		// userId is optional here: it is sent only when UserManager returns a user, and otherwise
		// the request goes out without it.
		if(userManager.getUserWithDefaults() != null){
			params.addBodyParameter("userId", String.valueOf(userManager.getUserWithDefaults().getUserId()));
		}
		params.addBodyParameter("infoId", String.valueOf(infoId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		// The response class is set on the listener before post2 is called; every method in this
		// class keeps that order.
		listener.setClass(CommentResponse.class);
		return HttpHelper.post2(params, listener);
	}
	/**
	 * 点赞
	 */
	public Callback.Cancelable praise(int userId, int commentId,TypePraise type, HttpResultListener<BaseResponse> listener) {
		RequestParams params = createParams(HttpURL.INFORMATION_PRAISE);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("commentId", String.valueOf(commentId));
		params.addBodyParameter("type", type.getValue());
		listener.setClass(BaseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	/**
	 * 评论
	 */
	public Callback.Cancelable comment(int userId, int infoId,String content, HttpResultListener<BaseResponse> listener) {
		RequestParams params = createParams(HttpURL.INFORMATION_COMMENT);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("infoId", String.valueOf(infoId));
		params.addBodyParameter("content", content);
		listener.setClass(BaseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	/**
	 * 收藏
	 */
	public Callback.Cancelable collect(int userId, int infoId,boolean choose, HttpResultListener<BaseResponse> listener) {
		RequestParams params;
		// choose picks the endpoint: true posts to INFORMATION_COLLECT_CHOOSE and false to
		// INFORMATION_CATEGORY_CANCEL. The body fields are the same for both.
		if(choose){
			params = createParams(HttpURL.INFORMATION_COLLECT_CHOOSE);
		}else{
			params = createParams(HttpURL.INFORMATION_CATEGORY_CANCEL);
		}
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("infoId", String.valueOf(infoId));
		listener.setClass(BaseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取资讯信息
	 * @param infoId 资讯ID
	 */
	public Callback.Cancelable getInfo(int infoId, HttpResultListener<InfoResponse> listener) {
		RequestParams params = createParams(HttpURL.INFORMATION_INFO);
		// This uses the same optional userId as the comment list.
		if(userManager.getUserWithDefaults() != null){
			params.addBodyParameter("userId", String.valueOf(userManager.getUserWithDefaults().getUserId()));
		}
		params.addBodyParameter("infoId", String.valueOf(infoId));
		listener.setClass(InfoResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取频道列表
	 */
	public Callback.Cancelable getCategory( HttpResultListener<ChannelResponse> listener) {
		// Adds no body fields of its own; only the common parameters are sent.
		RequestParams params = createParams(HttpURL.INFORMATION_CATEGORY);
		listener.setClass(ChannelResponse.class);
		return HttpHelper.post2(params, listener);
	}

	/**
	 * 获取资讯列表
	 * @param type 资讯类型
	 * @param channelId 频道ID
	 * @param start 起始位置
	 * @param limit 数量
	 * @param listener 监听器
	 */
	public Callback.Cancelable getList(TypeInformation type, int channelId, int start, int limit, HttpResultListener<InformationResponse> listener) {
		RequestParams params = createParams(HttpURL.INFORMATION_LIST);
		// The enum is sent as its getValue() string, while channelId, start and limit are numbers
		// converted with String.valueOf.
		params.addBodyParameter("type", type.getValue());
		params.addBodyParameter("channelId", String.valueOf(channelId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(InformationResponse.class);
		return HttpHelper.post2(params, listener);
	}
	/**
	 * 获取专题列表
	 */
	public Callback.Cancelable getSubjectList(int subjectId, int start, int limit,
											  HttpResultListener<SubjectResponse> listener) {
		RequestParams params = createParams(HttpURL.INFORMATION_SUBJECT_LIST);
		// Pages one topic's entries with start and limit, the same way as the other list calls.
		params.addBodyParameter("subjectId", String.valueOf(subjectId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(SubjectResponse.class);
		return HttpHelper.post2(params, listener);
	}
}
