/*
 * Payment methods, each mapped to a string code "0" to "3" through getValue.
 */
package com.talviren.httplib.http.type;

public enum TypePay {
    WECAHT("0"), ALIPAY("1"), BALANCE("2"), POINT("3");

    private final String value;

    TypePay(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
