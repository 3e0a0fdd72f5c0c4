/*
 * Information categories mapped to the string codes "1" through "4", returned by getValue.
 */
package com.talviren.httplib.http.type;

public enum TypeInformation {
    HOME("1"),COMMON("2"),SUBJECT("3"),ACTIVITIES("4");

    private  final String value;

    TypeInformation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
