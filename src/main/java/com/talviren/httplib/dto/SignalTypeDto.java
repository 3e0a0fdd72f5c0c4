/*
 * Holds a signal type's id and name. The id is a boxed Integer and may be null.
 */
package com.talviren.httplib.dto;

public class SignalTypeDto {
    private Integer signalTypeId; // 信号类型id
    private String name; // 信号类型名称

    public Integer getSignalTypeId() {
        return signalTypeId;
    }

    public void setSignalTypeId(Integer signalTypeId) {
        this.signalTypeId = signalTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
