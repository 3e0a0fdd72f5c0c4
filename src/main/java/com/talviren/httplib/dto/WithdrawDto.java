/*
 * Plain holder for one withdrawal record, made up of its id, time, amount, status and rejection
 * reason, each exposed through a getter and setter.
 */
package com.talviren.httplib.dto;

import java.math.BigDecimal;

public class WithdrawDto {

    private Long addTime;

    /**
     * BigDecimal keeps the exact decimal amount, so sums avoid binary rounding; compare values
     * with compareTo, because equals also checks scale.
     */
    private BigDecimal amount;

    private String rejectReason;

    private String status;

    private Integer withdrawId;

    public Long getAddTime() {
        return addTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getStatus() {
        return status;
    }

    public Integer getWithdrawId() {
        return withdrawId;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWithdrawId(Integer withdrawId) {
        this.withdrawId = withdrawId;
    }
}
