package com.talviren.httplib.http.type;

/**
 * Praise state of an item (none, praise or despise), coded "1" to "3".
 */
public enum  TypeIsPraise {
    NONE("1"),PRAISE("2"), DESPISE("3");

    private final String value;

    TypeIsPraise(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
