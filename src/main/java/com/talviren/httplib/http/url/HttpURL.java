/*
 * Endpoint registry: every constant but HTTP stores a relative path, and getUrl puts a base
 * address in front of it to form the full request address. The base comes from a system property
 * when that property is set, otherwise from the HTTP constant. This lets all endpoints be pointed
 * at another server at once without editing this enum.
 */
package com.talviren.httplib.http.url;

public enum  HttpURL {

    /**
     * Default base address, used as the fallback in getUrl rather than as an endpoint itself.
     */
    HTTP("https://app.finance-api.example/Finance"),

    USER_LOGIN("/client/u1"),

    USER_REGIST("/client/u2"),

    USER_GET_CODE("/client/u3"),

    USET_RETRIEVE_PWD("/client/u4"),

    USER_MODIFY_PWD("/client/u5"),

    USER_PHONE_OLD("/client/u6"),

    USER_PHONE_NEW("/client/u7"),

    USER_MODIFY_INFO("/client/u8"),

    USER_HELD_IMAGE("/client/u9"),

    USER_COLLECT_LIST("/client/u10"),

    USER_RECGARGE("/client/u11"),

    USER_WITHDRAW("/client/u12"),

    USER_WITHDRAW_RECORD("/client/u13"),

    USER_EXPENSES("/client/u14"),

    USER_COMMENT_LIST("/client/u15"),

    USER_MESSAGE_LIST("/client/u31"),

    USER_MESSAGE_READ("/client/u32"),

    USER_ACTIVITIES_LIST("/client/u17"),

    USER_FEED_BACK("/client/u18"),

    USER_RECOMMEND_LIST("/client/u19"),

    USER_RECHARGE_LIST("/client/u20"),

    USER_BALANCE_LIST("/client/u21"),

    USER_POINTS("/client/u22"),

    USER_WALLET("/client/u24"),

    USER_THIRD_LOGIN("/client/u25"),

    USER_THIRD_BIND("/client/u26"),

    USER_AD("/client/u27"),

    USER_STATEMENT("/client/u28"),

    USER_VERSION("/client/u29"),

    INFORMATION_CATEGORY("/client/i1"),

    INFORMATION_LIST("/client/i2"),

    INFORMATION_INFO("/client/i3"),

    INFORMATION_COMMENT("/client/i4"),

    INFORMATION_COMMENT_LIST("/client/i5"),

    INFORMATION_COLLECT_CHOOSE("/client/i6"),

    INFORMATION_CATEGORY_CANCEL("/client/i7"),

    INFORMATION_SUBJECT_LIST("/client/i9"),

    INFORMATION_PRAISE("/client/i10"),

    CALENDAR_LIST_MONTH("/client/i8"),

    SIGNAL_CATEGORY("/client/s1"),

    SIGNAL_EXPERT_LIST("/client/s2"),

    SIGNAL_TRANSACTION("/client/s3"),

    SIGNAL_VIP_GUIDE("/client/s4"),

    SIGNAL_VIP_PRICE_LIST("/client/s5"),

    SIGNAL_VIP_PAY("/client/s6"),

    SIGNAL_EXPERT_INFO("/client/s7"),

    SIGNAL_EXPERT_COMMENT_LIST("/client/s8"),

    SIGNAL_EXPERT_COMMENT("/client/s9"),

    USER_AUTHORIZE("/client/u23");


    /**
     * Path suffix for each endpoint, or the whole base address for HTTP.
     */
    private final String url;

    HttpURL(String url) {
        this.url = url;
    }

    /**
     * The base is looked up on every call, so a property set later still takes effect; for example
     * USER_LOGIN yields the base followed by /client/u1.
     */
    public String getUrl() {
        return System.getProperty("clouddocumentary.api.url", HTTP.url) + url;
    }
}
