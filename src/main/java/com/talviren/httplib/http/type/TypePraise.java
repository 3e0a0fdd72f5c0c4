/*
 * Praise or despise action, coded "1" and "2"; TypeIsPraise adds a NONE state.
 */
package com.talviren.httplib.http.type;

public enum TypePraise {
    PRAISE("1"), DESPISE("2");

    private final String value;

    TypePraise(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
