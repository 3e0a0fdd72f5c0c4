/*
 * Calendar entry kinds, each tied to the string code that getValue returns.
 */
package com.talviren.httplib.http.type;

public enum TypeCalendar {

    DATA("0"), EVET("1"), HOLIDAY("2");

    private final String value;

    TypeCalendar(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
