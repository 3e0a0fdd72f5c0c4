/*
 * Two constants, ENTRUST_US and BECOME_EXP, holding the string codes "1" and "2".
 */
package com.talviren.httplib.http.type;

public enum  TypeInvest {
    ENTRUST_US("1"),BECOME_EXP("2");

    private final String value;

    TypeInvest(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
