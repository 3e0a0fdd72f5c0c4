/*
 * Third-party account providers, each mapped to a string code "1" to "3".
 */
package com.talviren.httplib.http.type;

public enum TypeThird {
    QQ("1"), WEIBO("2"), WECHAT("3");

    private final String value;

    TypeThird(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
