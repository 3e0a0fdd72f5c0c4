/*
 * Response holding a list of SignalTypeDto entries beside the inherited status code and message.
 * The list is null unless setSignalTypeList has been called.
 */
package com.talviren.httplib.http.response.signal;

import com.talviren.httplib.dto.SignalTypeDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class SignalTypeResponse extends BaseResponse {
    private List<SignalTypeDto> signalTypeList;

    public List<SignalTypeDto> getSignalTypeList() {
        return signalTypeList;
    }

    public void setSignalTypeList(List<SignalTypeDto> signalTypeList) {
        this.signalTypeList = signalTypeList;
    }
}
