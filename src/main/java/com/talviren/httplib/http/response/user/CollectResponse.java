/*
 * Response body for a collection list: the BaseResponse fields plus a list of InfoDto items, which
 * stays null until set.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class CollectResponse extends BaseResponse{

    private List<InfoDto> collectList;

    public List<InfoDto> getCollectList() {
        return collectList;
    }

    public void setCollectList(List<InfoDto> collectList) {
        this.collectList = collectList;
    }
}
