/*
 * Response holding a list of InfoDto entries with the inherited status fields; it has the same
 * shape as the list part of InfoResponse.
 */
package com.talviren.httplib.http.response.calendar;

import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class SubjectResponse extends BaseResponse {
    private List<InfoDto> infoList;

    public List<InfoDto> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<InfoDto> infoList) {
        this.infoList = infoList;
    }
}
