/*
 * Result status codes: "0" for success and "1" for error, read through getValue.
 */
package com.talviren.httplib.http.type;

public enum  TypeResponse {
    SUCCESS("0"), ERROR("1");

    private final String value;

    TypeResponse(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
