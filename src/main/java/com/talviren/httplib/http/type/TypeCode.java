/*
 * Four code kinds, each bound to a string value "0" to "3" returned by getValue.
 */
package com.talviren.httplib.http.type;

public enum  TypeCode {
    REGIST("0"), RETRIEVE("1"), PHONE_OLD("2"), PHONE_NEW("3");

    private final String value;

    TypeCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
