/*
 * Three withdrawal states ING, SUCCESS and ERROR, coded "0" to "2".
 */
package com.talviren.httplib.http.type;

public enum TypeWithdraw {
    ING("0"), SUCCESS("1"), ERROR("2");

    private final String value;

    TypeWithdraw(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
