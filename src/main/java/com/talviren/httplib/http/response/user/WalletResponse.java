/*
 * Response holder adding a balance and a points count to BaseResponse.
 */
package com.talviren.httplib.http.response.user;

import com.talviren.httplib.http.response.BaseResponse;
import java.io.Serializable;

/**
 * Marked Serializable, though it declares no serialVersionUID of its own.
 */
public class WalletResponse extends BaseResponse implements Serializable {
    /**
     * Both fields are boxed types, so either stays null when never set, and a caller unboxing one
     * to a primitive must check for null first.
     */
    private Double balance; // 余额
    private Integer points; // 积分

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }
}
