/*
 * Builds and posts a user's account requests: withdrawing, recharging, the wallet, feedback,
 * marking a message read, and paged lists of collections, withdrawals, comments, activities,
 * recommendations, recharges, balance, points and messages. Every method takes the same path.
 * createParams adds the common BaseParams fields, the method adds its body fields as strings, sets
 * the response class on the listener, and returns the Cancelable from HttpHelper.post2. Callers
 * supply userId explicitly; nothing here reads the current user.
 */
package com.talviren.httplib.http.params;

import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.CommentResponse;
import com.talviren.httplib.http.response.ExpenseResponse;
import com.talviren.httplib.http.response.PayResponse;
import com.talviren.httplib.http.response.user.ActivitiesResponse;
import com.talviren.httplib.http.response.user.CollectResponse;
import com.talviren.httplib.http.response.user.MessageResponse;
import com.talviren.httplib.http.response.user.RecommendResponse;
import com.talviren.httplib.http.response.user.WalletResponse;
import com.talviren.httplib.http.response.user.WithdrawResponse;
import com.talviren.httplib.http.type.TypePay;
import com.talviren.httplib.http.url.HttpURL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 功能：我的参数
 */

public class MeParams extends BaseParams {
	/**
	 * 提现
	 */
	public Callback.Cancelable withdraw(int userId, double amount, int type, String account,HttpResultListener<BaseResponse> listener) {
		// The body is built in this order: userId, amount, type, then the conditional alipay
		// field.
		RequestParams params = createParams(HttpURL.USER_WITHDRAW);
		params.addBodyParameter("userId", String.valueOf(userId));
		// amount is a double, so String.valueOf gives Java's double text: 10.5 sends "10.5" and
		// 100 sends "100.0".
		params.addBodyParameter("amount", String.valueOf(amount));
		params.addBodyParameter("type", String.valueOf(type));
		// type is sent as given. Only type 1 also attaches account under the "alipay" field; any
		// other type sends no account at all.
		if(type == 1){
			params.addBodyParameter("alipay", account);
		}
		listener.setClass(BaseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 充值
	 */
	public Callback.Cancelable recharge(int userId, double amount,TypePay payType,
										HttpResultListener<PayResponse> listener) {
		RequestParams params = createParams(HttpURL.USER_RECGARGE);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("amount", String.valueOf(amount));
		// payType is sent as its enum's getValue() string, unlike the raw int type that withdraw
		// sends.
		params.addBodyParameter("payType", payType.getValue());
		listener.setClass(PayResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取收藏列表
	 */
	public Callback.Cancelable getCollectList(int userId, int start, int limit,
											  HttpResultListener<CollectResponse> listener) {
		RequestParams params = createParams(HttpURL.USER_COLLECT_LIST);
		// start is the starting offset and limit the page size; start 0 with limit 20 puts "0" and
		// "20" in the body.
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(CollectResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 钱包
	 */
	public Callback.Cancelable getWallet(int userId, HttpResultListener<WalletResponse> listener) {
		// The wallet request takes no paging; only userId is added.
		RequestParams params = createParams(HttpURL.USER_WALLET);
		params.addBodyParameter("userId", String.valueOf(userId));
		listener.setClass(WalletResponse.class);
		return HttpHelper.post2(params, listener);
	}

	/**
	 * 用户反馈
	 * @param phone 手机号
	 * @param content 内容
	 * @param listener 监听器
	 */
	public Callback.Cancelable feedback(String phone, String content,
										HttpResultListener<BaseResponse> listener) {
		RequestParams params = createParams(HttpURL.USER_FEED_BACK);
		// No userId is attached; besides the common fields, feedback carries only phone and
		// content.
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("content", content);
		listener.setClass(BaseResponse.class);
		return HttpHelper.post2(params, listener);
	}

	/**
	 * 获取提现记录
	 * @param userId 用户ID
	 * @param start 起始位置
	 * @param limit 数量
	 * @param listener 监听器
	 */
	public Callback.Cancelable getWithdrawRecord(int userId, int start, int limit,
												 HttpResultListener<WithdrawResponse> listener) {
		// Withdrawal records are paged like the other lists and parsed as WithdrawResponse.
		RequestParams params = createParams(HttpURL.USER_WITHDRAW_RECORD);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(WithdrawResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 读信息
	 * @param messageId 信息ID
	 * @param listener 监听器
	 */
	public Callback.Cancelable readMessage(int messageId, HttpResultListener<BaseResponse> listener) {
		RequestParams params = createParams(HttpURL.USER_MESSAGE_READ);
		// Only messageId is sent; the body does not identify the user.
		params.addBodyParameter("messageId", String.valueOf(messageId));
		listener.setClass(BaseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取评论列表
	 */
	public Callback.Cancelable getCommentList(int userId, int start, int limit, HttpResultListener<CommentResponse> listener) {
		// This has the same shape as InformationParams.getCommentList, but it is keyed by the
		// given user rather than an article, and userId is always sent.
		RequestParams params = createParams(HttpURL.USER_COMMENT_LIST);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(CommentResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取活动列表
	 */
	public Callback.Cancelable getActivitiesList(int userId, int start, int limit, HttpResultListener<ActivitiesResponse> listener) {
		// The activities and recommendations lists use the same userId, start and limit body; they
		// differ only in URL and response class.
		RequestParams params = createParams(HttpURL.USER_ACTIVITIES_LIST);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(ActivitiesResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取推荐列表
	 */
	public Callback.Cancelable getRecommendList(int userId, int start, int limit, HttpResultListener<RecommendResponse> listener) {
		RequestParams params = createParams(HttpURL.USER_RECOMMEND_LIST);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(RecommendResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取充值列表
	 */
	public Callback.Cancelable getRechargeList(int userId, int start, int limit, HttpResultListener<ExpenseResponse> listener) {
		// The recharge, balance and points lists all parse into ExpenseResponse; only the URL
		// differs between them.
		RequestParams params = createParams(HttpURL.USER_RECHARGE_LIST);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(ExpenseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取余额列表
	 */
	public Callback.Cancelable getBalanceList(int userId, int start, int limit, HttpResultListener<ExpenseResponse> listener) {
		RequestParams params = createParams(HttpURL.USER_BALANCE_LIST);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(ExpenseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取积分列表
	 */
	public Callback.Cancelable getPointsList(int userId, int start, int limit, HttpResultListener<ExpenseResponse> listener) {
		// Uses HttpURL.USER_POINTS; the body fields match the other paged lists.
		RequestParams params = createParams(HttpURL.USER_POINTS);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(ExpenseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取信息列表
	 */
	public Callback.Cancelable getMessageList(int userId, int start, int limit, HttpResultListener<MessageResponse> listener) {
		// The last of the paged lists: userId, start and limit, parsed as MessageResponse.
		RequestParams params = createParams(HttpURL.USER_MESSAGE_LIST);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(MessageResponse.class);
		return HttpHelper.post2(params, listener);
	}
}
