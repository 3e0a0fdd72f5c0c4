/*
 * Builds and sends the user-account requests. Each method makes the RequestParams for one endpoint
 * with createParams, adds form body fields, and tells the listener which response class to parse
 * into with setClass. It then passes both to HttpHelper.post2 and returns the Cancelable so the
 * caller can abort. No state is kept between calls, and setClass always runs before post2, so the
 * target type is set before the request goes out.
 */
package com.talviren.httplib.http.params;

import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;
import com.talviren.httplib.http.response.HeadImageResponse;
import com.talviren.httplib.http.response.StatementResponse;
import com.talviren.httplib.http.response.user.AdResponse;
import com.talviren.httplib.http.response.user.UserResponse;
import com.talviren.httplib.http.response.user.VersionResponse;
import com.talviren.httplib.http.type.TypeCode;
import com.talviren.httplib.http.type.TypeStatement;
import com.talviren.httplib.http.type.TypeThird;
import com.talviren.httplib.http.url.HttpURL;

import java.io.File;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

public class UserParams extends BaseParams {
    /**
     * Sends the image as multipart part "imgFile", always labelled image/png. setMultipart(true)
     * makes the body multipart/form-data so the file can be carried. Unlike register, this does
     * not check that the file exists.
     */
    public Cancelable uploadHeadImage(int userId,  File file, HttpResultListener<HeadImageResponse> listener ){
        RequestParams params = createParams(HttpURL.USER_HELD_IMAGE);
        params.addBodyParameter("userId", String.valueOf(userId));
        params.addBodyParameter("imgFile",file,"image/png");
        params.setMultipart(true);
         // listener is dereferenced here, so a null listener throws NullPointerException before
         // anything is sent; the same holds in every method of this class.
         listener.setClass(HeadImageResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    public Cancelable modifyNickName(int userId,String nickName,  HttpResultListener<UserResponse> listener){
        RequestParams params = createParams(HttpURL.USER_MODIFY_INFO);
        params.addBodyParameter("userId", String.valueOf(userId));
        params.addBodyParameter("nickName",nickName);
        listener.setClass(UserResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    /**
     * The nickname goes in field "thirdName" here, while loginWithThirdAccount sends it as
     * "nickName".
     */
    public Cancelable bindThirdAccount(int userId,String thirdId, TypeThird type, String nickName,  HttpResultListener<UserResponse> listener){
        RequestParams params = createParams(HttpURL.USER_THIRD_BIND);
        params.addBodyParameter("userId", String.valueOf(userId));
        params.addBodyParameter("thirdId",thirdId);
        params.addBodyParameter("thirdType",String.valueOf(type.getValue()));
        params.addBodyParameter("thirdName",nickName);
        listener.setClass(UserResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    /**
     * The old password uses the same "loginPwd" field that login uses.
     */
    public Cancelable modifyPassword(int userId,String oldPsd,String newPsd,  HttpResultListener<BaseResponse> listener){
         RequestParams params = createParams(HttpURL.USER_MODIFY_PWD);
         params.addBodyParameter("userId", String.valueOf(userId));
         params.addBodyParameter("loginPwd",oldPsd);
         params.addBodyParameter("newPwd",newPsd);
        listener.setClass(BaseResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    /**
     * Adds no body fields, so the request carries only what createParams sets for the endpoint.
     */
    public Cancelable getAd(HttpResultListener<AdResponse> listener){
        RequestParams params = createParams(HttpURL.USER_AD);
        listener.setClass(AdResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    /**
     * The statement type's value is added as the single body field "type".
     */
    public Cancelable getStatement(TypeStatement type, HttpResultListener<StatementResponse> listener){
        RequestParams params = createParams(HttpURL.USER_STATEMENT);
        params.addBodyParameter("type",type.getValue());
        listener.setClass(StatementResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    /**
     * The response is parsed into BaseResponse, so only reCode and reMsg come back. register,
     * retrievePassword and changePhone each take a code argument, which they send as "code".
     */
    public Cancelable getVerifyCode(String phone, TypeCode type,  HttpResultListener<BaseResponse> listener){
        RequestParams params = createParams(HttpURL.USER_GET_CODE);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("type",type.getValue());
        listener.setClass(BaseResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    /**
     * headImg is sent as a plain text field holding imagePath, and no file is uploaded.
     * bindThirdAccount, by contrast, wraps the type value in String.valueOf.
     */
    public Cancelable loginWithThirdAccount(String thirdId, TypeThird type, String nickName, String imagePath,  HttpResultListener<UserResponse> listener){
        RequestParams params = createParams(HttpURL.USER_THIRD_LOGIN);
        params.addBodyParameter("thirdId",thirdId);
        params.addBodyParameter("thirdType",type.getValue());
        params.addBodyParameter("nickName",nickName);
        params.addBodyParameter("headImg", imagePath);
        listener.setClass(UserResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    /**
     * The account argument is sent under the field name "phone".
     */
    public Cancelable login(String account,String password,  HttpResultListener<UserResponse> listener){
        RequestParams params = createParams(HttpURL.USER_LOGIN);
        params.addBodyParameter("phone",account);
        params.addBodyParameter("loginPwd",password);
        listener.setClass(UserResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    /**
     * Sends no userId; the phone number and verification code name the account instead.
     */
    public Cancelable retrievePassword(String phone,String code,String newPassword,  HttpResultListener<BaseResponse> listener){
        RequestParams params = createParams(HttpURL.USET_RETRIEVE_PWD);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("code",code);
        params.addBodyParameter("newPwd",newPassword);
        listener.setClass(BaseResponse.class);
        return  HttpHelper.post2(params,listener);
    }
    public Cancelable register(String name,String phone,String code,String password,File file,  HttpResultListener<UserResponse> listener){
        RequestParams params = createParams(HttpURL.USER_REGIST);
        params.addBodyParameter("nickName",name);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("loginPwd",password);
        params.addBodyParameter("code",code);
         // The image is optional. Only when file is non-null and exists on disk is it attached and
         // the body switched to multipart. Otherwise the form is posted without an image.
         if(file!=null&&file.exists()){params.addBodyParameter("imgFile",file,"image/png");params.setMultipart(true);}
        listener.setClass(UserResponse.class);
        return  HttpHelper.post2(params,listener);
    }
   /**
    * The new phone number is sent with the verification code under the same "phone" and "code"
    * field names used by register and retrievePassword.
    */
   public Cancelable changePhone(int userId,String phone,String code,HttpResultListener<BaseResponse> listener){
       RequestParams params = createParams(HttpURL.USER_PHONE_NEW);
       params.addBodyParameter("userId", String.valueOf(userId));
       params.addBodyParameter("phone",phone);
       params.addBodyParameter("code",code);
       listener.setClass(BaseResponse.class);
       return  HttpHelper.post2(params,listener);
   }

    /**
     * Like getAd, this adds no body fields; only the endpoint and the VersionResponse parse target
     * tell it apart.
     */
    public Cancelable getVersion(HttpResultListener<VersionResponse> listener ){
        RequestParams params = createParams(HttpURL.USER_VERSION);
        listener.setClass(VersionResponse.class);
        return  HttpHelper.post2(params,listener);
    }
}
