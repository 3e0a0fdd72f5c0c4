/*
 * Response holding a list of BalanceDto entries plus the inherited status fields; the list stays
 * null unless it is set.
 */
package com.talviren.httplib.http.response;

import com.talviren.httplib.dto.BalanceDto;

import java.util.List;

public class ExpenseResponse extends BaseResponse {
    private List<BalanceDto> balanceList;

    public List<BalanceDto> getBalanceList() {
        return balanceList;
    }

    public void setBalanceList(List<BalanceDto> balanceList) {
        this.balanceList = balanceList;
    }
}
