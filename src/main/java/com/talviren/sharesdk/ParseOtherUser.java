/*
 * Turns the user-info map from a third-party login into an OtherAccount. parse picks a parser by
 * platform name for Sina Weibo, QQ or WeChat and returns null for any other name. Each parser
 * prints every map entry to standard output, reads fixed keys, maps gender to "0" or "1", tags the
 * platform type and turns any failure into one generic Exception.
 */
package com.talviren.sharesdk;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Set;

public class ParseOtherUser {

    /**
     * platName must not be null, since equals is called on it. The userId argument is used only
     * for QQ; the other platforms take the id from the map.
     */
    public static OtherAccount parse(String platName, String userId, HashMap<String, Object> userInfo) throws Exception {
        if (platName.equals(SinaWeibo.NAME)) {
            return parseSinaWeibo(platName, userInfo);
        } else if (platName.equals(QQ.NAME)) {
            return parseQQ(platName, userInfo, userId);
        } else if (platName.equals(Wechat.NAME)) {
            return parseWechat(platName, userInfo);
        } else {
            return null;
        }
    }

    /**
     * 将第三方SinaWeibo返回用户数据转换为平台账户数据。
     *
     * @param userInfo 返回第三方平台的用户数据
     */
    public static OtherAccount parseSinaWeibo(String platName, HashMap<String, Object> userInfo) throws Exception {
        OtherAccount sinaWeiboUser = new OtherAccount();
        // This logging loop sits outside the try, so a null map throws NullPointerException here
        // instead of the generic exception.
        Set<String> set = userInfo.keySet();
        for (String key : set) {
            System.out.println("weibo parse:" + key + ":" + userInfo.get(key));
        }
        try {
            // A missing key makes get return null and toString throw, which the catch turns into
            // the generic exception, so all five keys are required.
            String userId = userInfo.get("id").toString();           // ID
            String userName = userInfo.get("name").toString();       // 昵称
            // The location entry is stored as province.
            String province = userInfo.get("location").toString();   // 所在地
            String gender = userInfo.get("gender").toString();       // 性别
            String headImg = userInfo.get("avatar_hd").toString();   // 用户头像（高清）

            // Only "m" becomes "0"; any other value, e.g. "f" or "n", becomes "1".
            if (gender.equals("m")) {
                sinaWeiboUser.setGender("0");   //男
            } else {
                sinaWeiboUser.setGender("1");   //女
            }

            sinaWeiboUser.setUserId(userId);
            sinaWeiboUser.setUserName(userName);
            sinaWeiboUser.setProvince(province);
            sinaWeiboUser.setHeadImg(headImg);
            sinaWeiboUser.setOtherType("SinaWeibo");
        } catch (Exception e) {
            // The caught exception is not attached as cause, so callers only see the fixed
            // message.
            throw new Exception("第三方账户转为平台账户出错");
        }
        return sinaWeiboUser;
    }

    /**
     * 将第三方QQ返回用户数据转换为平台账户数据。
     *
     * @param userInfo 返回第三方平台的用户数据
     */
    public static OtherAccount parseQQ(String platName, HashMap<String, Object> userInfo, String userId) throws Exception {
        OtherAccount qqUser = new OtherAccount();
        try {
            // Unlike the Weibo parser, logging is inside the try, so a null map surfaces as the
            // generic exception.
            Set<String> set = userInfo.keySet();
            for (String key : set) {
                System.out.println("qq parse:" + key + ":" + userInfo.get(key));
            }
            String userName = userInfo.get("nickname").toString(); // 昵称
            String headImg = userInfo.get("figureurl_2").toString(); // 用户头像（大）
            // Only the exact value "男" becomes "0"; anything else becomes "1".
            if (userInfo.get("gender").toString().equals("男")) { // 性别
                qqUser.setGender("0");  // 男
            } else {
                qqUser.setGender("1");  // 女
            }
            // The QQ id comes from the caller because this parser reads no id from the map.
            qqUser.setUserId(userId);
            qqUser.setUserName(userName);
            qqUser.setHeadImg(headImg);
            qqUser.setOtherType("QQ");
        } catch (Exception e) {
            throw new Exception("第三方账户转为平台账户出错");
        }
        return qqUser;

    }

    /**
     * 将微信用户数据转换为平台账户数据
     *
     * @param userInfo 返回第三方平台的用户数据
     */
    public static OtherAccount parseWechat(String platName, HashMap<String, Object> userInfo) throws Exception {
        OtherAccount wechatUser = new OtherAccount();
        try {
            Set<String> set = userInfo.keySet();
            for (String key : set) {
                System.out.println("wechat parse:" + key + ":" + userInfo.get(key));
            }
            // The unionid entry is used as the account id.
            String userId = userInfo.get("unionid").toString(); // ID
            String userName = userInfo.get("nickname").toString(); // 昵称
            String headImg = userInfo.get("headimgurl").toString(); // 用户头像
            // A sex of "1" becomes "0"; any other value, e.g. "2" or "0", becomes "1".
            if (userInfo.get("sex").toString().equals("1")) { // 性别
                wechatUser.setGender("0");  // 男
            } else {
                wechatUser.setGender("1");  // 女
            }
            wechatUser.setUserId(userId);
            wechatUser.setUserName(userName);
            wechatUser.setHeadImg(headImg);
            wechatUser.setOtherType("Wechat");
        } catch (Exception e) {
            throw new Exception("第三方账户转为平台账户出错");
        }
        return wechatUser;
    }

}
