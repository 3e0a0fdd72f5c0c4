/*
 * Response holder adding a list of PriceDto to BaseResponse; setPriceList stores the given list
 * reference and getPriceList returns that same reference, null before any set.
 */
package com.talviren.httplib.http.response.signal;

import com.talviren.httplib.dto.PriceDto;
import com.talviren.httplib.http.response.BaseResponse;
import java.util.List;

public class VipPriceResponse extends BaseResponse {
    private List<PriceDto> priceList;

    public List<PriceDto> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<PriceDto> priceList) {
        this.priceList = priceList;
    }
}
