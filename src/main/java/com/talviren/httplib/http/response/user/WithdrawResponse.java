/*
 * Response type that adds a list of withdrawal records to the fields inherited from BaseResponse.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.dto.WithdrawDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class WithdrawResponse extends BaseResponse {
    /**
     * Null until setWithdrawList is called; the setter stores the given list reference without
     * copying it.
     */
    private List<WithdrawDto> withdrawList;

    public List<WithdrawDto> getWithdrawList() {
        return withdrawList;
    }

    public void setWithdrawList(List<WithdrawDto> withdrawList) {
        this.withdrawList = withdrawList;
    }
}
