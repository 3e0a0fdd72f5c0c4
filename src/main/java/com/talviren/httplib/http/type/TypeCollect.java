/*
 * Collect and uncollect actions, mapped to the string codes "0" and "1".
 */
package com.talviren.httplib.http.type;

public enum  TypeCollect {
    COLLECT("0"),UNCOLLECT("1");

    private final String value;

    TypeCollect(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
