/*
 * Response holding a list of ExpertDto entries plus the inherited status fields. The getter
 * returns the stored reference, which is null until set.
 */
package com.talviren.httplib.http.response.signal;

import com.talviren.httplib.dto.ExpertDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class ExpertResponse extends BaseResponse {
    private List<ExpertDto> expertList;

    public List<ExpertDto> getExpertList() {
        return expertList;
    }

    public void setExpertList(List<ExpertDto> expertList) {
        this.expertList = expertList;
    }
}
