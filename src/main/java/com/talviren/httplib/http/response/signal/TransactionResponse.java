/*
 * Response that pairs a list of TransactionDto entries with five account figures: balance, closed
 * trade, credit, deposit and withdrawal. It also carries the inherited status fields.
 */
package com.talviren.httplib.http.response.signal;

import com.talviren.httplib.dto.TransactionDto;
import com.talviren.httplib.http.response.BaseResponse;

import java.util.List;

public class TransactionResponse extends BaseResponse {
   /**
    * All five figures are kept as Strings, so callers must parse them before doing arithmetic. No
    * numeric format is checked here, and any figure that is never set stays null.
    */
   private String balance;
   private String closedTrade;
   private String credit;
   private String deposit;
   /**
    * Each entry is a TransactionDto. The getter returns the stored list itself, so changes a
    * caller makes to it are visible through this response.
    */
   private List<TransactionDto> transactionList;
   private String withdrawal;

    public String getBalance() {
        return balance;
    }

    public String getClosedTrade() {
        return closedTrade;
    }

    public String getCredit() {
        return credit;
    }

    public String getDeposit() {
        return deposit;
    }

    public List<TransactionDto> getTransactionList() {
        return transactionList;
    }

    public String getWithdrawal() {
        return withdrawal;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setClosedTrade(String closedTrade) {
        this.closedTrade = closedTrade;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setTransactionList(List<TransactionDto> transactionList) {
        this.transactionList = transactionList;
    }

    public void setWithdrawal(String withdrawal) {
        this.withdrawal = withdrawal;
    }
}
