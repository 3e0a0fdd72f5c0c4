/*
 * Three statement kinds, each bound to a string code "1" to "3" from getValue.
 */
package com.talviren.httplib.http.type;

public enum TypeStatement {
    ENTRUST_US("1"), BECOME_EXPERT("2"), STATEMENT("3");

    private final String value;

    TypeStatement(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
