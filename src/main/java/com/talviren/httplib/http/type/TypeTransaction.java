/*
 * Time ranges (day, week, month or custom), coded "1" to "4" for getValue.
 */
package com.talviren.httplib.http.type;

public enum TypeTransaction {
    DAY("1"), WEEK("2"), MONTH("3"), CUSTOM("4");

    private final String value;

    TypeTransaction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
