/*
 * Builds and posts the market-signal requests: expert lists by signal type, VIP payment, the VIP
 * price list and guide, expert comments, investor authorization, an expert's transaction records,
 * and the signal category list. Each method follows the BaseParams path. createParams adds
 * language, version and platform, body fields are added as strings, the listener is given its
 * response class, and the Cancelable from HttpHelper.post2 is returned. Every user and expert ID
 * comes from the caller.
 */
package com.talviren.httplib.http.params;

import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.CommentResponse;
import com.talviren.httplib.http.response.PayResponse;
import com.talviren.httplib.http.response.signal.ExpertResponse;
import com.talviren.httplib.http.response.signal.SignalTypeResponse;
import com.talviren.httplib.http.response.signal.TransactionResponse;
import com.talviren.httplib.http.response.signal.VipGuideResponse;
import com.talviren.httplib.http.response.signal.VipPriceResponse;
import com.talviren.httplib.http.type.TypeInvest;
import com.talviren.httplib.http.type.TypePay;
import com.talviren.httplib.http.type.TypeTransaction;
import com.talviren.httplib.http.url.HttpURL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 功能：行情信号参数
 */

public class SignalParams extends BaseParams {
	/**
	 * 获取专家列表
	 *
	 * @param signalType 信号类型
	 * @param start      起始位置
	 * @param limit      数量
	 * @param listener   监听器
	 */
	public Callback.Cancelable getExpertList(int signalType, int start, int limit,
											 HttpResultListener<ExpertResponse> listener) {
		RequestParams params = createParams(HttpURL.SIGNAL_EXPERT_LIST);
		// The signalType parameter is sent under the field name "signalTypeId".
		params.addBodyParameter("signalTypeId", String.valueOf(signalType));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		// ExpertResponse is set as the listener's class before the post is issued, as in every
		// method of this class.
		listener.setClass(ExpertResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * vip支付
	 */
	public Callback.Cancelable payVip(int userId, int expertId, int priceId, TypePay payType,
									  HttpResultListener<PayResponse> listener) {
		RequestParams params = createParams(HttpURL.SIGNAL_VIP_PAY);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("expertId", String.valueOf(expertId));
		params.addBodyParameter("priceId", String.valueOf(priceId));
		// Four body fields are sent: userId, expertId, priceId, and the payType enum's getValue()
		// string.
		params.addBodyParameter("payType", payType.getValue());
		listener.setClass(PayResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 评论专家
	 */
	public Callback.Cancelable commentExpert(int userId, int expertId, String content, HttpResultListener<BaseResponse> listener) {
		// The field layout matches InformationParams.comment, with expertId in place of infoId.
		RequestParams params = createParams(HttpURL.SIGNAL_EXPERT_COMMENT);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("expertId", String.valueOf(expertId));
		params.addBodyParameter("content", content);
		listener.setClass(BaseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取专家评论列表
	 */
	public Callback.Cancelable getExpertCommentList(int expertId, int start, int limit, HttpResultListener<CommentResponse> listener) {
		// Pages an expert's comments with start and limit; unlike commentExpert, no userId is
		// sent.
		RequestParams params = createParams(HttpURL.SIGNAL_EXPERT_COMMENT_LIST);
		params.addBodyParameter("expertId", String.valueOf(expertId));
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(CommentResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 升级顾问列表
	 */
	public Callback.Cancelable getVipPriceList(int expertId, int userId, HttpResultListener<VipPriceResponse> listener) {
		// getVipPriceList and getVipGuide send the same two fields, expertId then userId, and
		// differ only in URL and response class.
		RequestParams params = createParams(HttpURL.SIGNAL_VIP_PRICE_LIST);
		params.addBodyParameter("expertId", String.valueOf(expertId));
		params.addBodyParameter("userId", String.valueOf(userId));
		listener.setClass(VipPriceResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 升级顾问指引
	 */
	public Callback.Cancelable getVipGuide(int expertId, int userId, HttpResultListener<VipGuideResponse> listener) {
		RequestParams params = createParams(HttpURL.SIGNAL_VIP_GUIDE);
		params.addBodyParameter("expertId", String.valueOf(expertId));
		params.addBodyParameter("userId", String.valueOf(userId));
		listener.setClass(VipGuideResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 认证
	 */
	public Callback.Cancelable authorize(int userId, String name, String phone, TypeInvest investType,
										 HttpResultListener<BaseResponse> listener) {
		// Posts to a USER_ URL even though it sits with the signal requests; investType is sent
		// under the plain field name "type".
		RequestParams params = createParams(HttpURL.USER_AUTHORIZE);
		params.addBodyParameter("userId", String.valueOf(userId));
		params.addBodyParameter("name", name);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("type", investType.getValue());
		listener.setClass(BaseResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取交易记录列表
	 *
	 * @param expertId   专家ID
	 * @param beginDate  开始日期
	 * @param endDate    结束日期
	 * @param type       类型
	 * @param start      起始位置
	 * @param limit      数量
	 * @param listener   监听器
	 */
	public Callback.Cancelable getTransactionList(int expertId, String beginDate,
												  String endDate,TypeTransaction type,
												  int start, int limit,
												  HttpResultListener<TransactionResponse> listener) {
		RequestParams params = createParams(HttpURL.SIGNAL_TRANSACTION);
		params.addBodyParameter("expertId", String.valueOf(expertId));
		// Dates are sent only for TypeTransaction.CUSTOM; for any other type beginDate and endDate
		// are not read, so they may be null. type itself must not be null, since equals is called
		// on it.
		if(type.equals(TypeTransaction.CUSTOM)){
			params.addBodyParameter("beginDate", beginDate);
			params.addBodyParameter("endDate", endDate);
		}
		// type is added after the optional dates, so for CUSTOM the body reads expertId,
		// beginDate, endDate, type, start, limit.
		params.addBodyParameter("type", type.getValue());
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("limit", String.valueOf(limit));
		listener.setClass(TransactionResponse.class);
		return HttpHelper.post2(params, listener);
	}
	
	/**
	 * 获取信号大类列表
	 */
	public Callback.Cancelable getCategory( HttpResultListener<SignalTypeResponse> listener) {
		// Sends no body fields beyond the common ones, like InformationParams.getCategory, but
		// parses the result as SignalTypeResponse.
		RequestParams params = createParams(HttpURL.SIGNAL_CATEGORY);
		listener.setClass(SignalTypeResponse.class);
		return HttpHelper.post2(params, listener);
	}
}
