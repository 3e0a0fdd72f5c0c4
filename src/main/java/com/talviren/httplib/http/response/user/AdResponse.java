/*
 * Response body for the ad request, carrying one AdDto alongside the fields inherited from
 * BaseResponse.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.dto.AdDto;
import com.talviren.httplib.http.response.BaseResponse;

public class AdResponse extends BaseResponse {
   private AdDto adInfo; //广告信息

    public AdDto getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdDto adInfo) {
        this.adInfo = adInfo;
    }
}
