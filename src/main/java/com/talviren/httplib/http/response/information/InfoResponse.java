/*
 * Response that can hold both a single InfoDto and a list of them, plus the inherited status
 * fields.
 */
package com.talviren.httplib.http.response.information;

import com.talviren.httplib.dto.InfoDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class InfoResponse extends BaseResponse {
    /**
     * The single item and the list are set independently, so either, both or neither may be null.
     */
    private InfoDto infoInfo;
    private List<InfoDto> infoList;

    public InfoDto getInfoInfo() {
        return infoInfo;
    }

    public List<InfoDto> getInfoList() {
        return infoList;
    }

    public void setInfoInfo(InfoDto infoInfo) {
        this.infoInfo = infoInfo;
    }

    public void setInfoList(List<InfoDto> infoList) {
        this.infoList = infoList;
    }
}
