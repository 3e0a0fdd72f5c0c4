package com.talviren.httplib.dto;

/**
 * Record of a deduction tied to a comment. Every field is boxed, so each stays null until it is
 * set.
 */
public class BalanceDto {

    private Integer commentId; // 评论的id
    private String remarks; // 备注
    /**
     * Points and amount are separate fields; either may be set without the other.
     */
    private Integer points; // 减去的积分
    private Double amount; // 减去的金额
    private String phone; // 登录钱包的手机号
    private Long addTime; // 创建时间

    /**
     * @return addTime
     */
    public Long getAddTime() {
        return addTime;
    }

    /**
     * @return amount
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * @return commentId
     */
    public Integer getCommentId() {
        return commentId;
    }

    /**
     * @return phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @return points
     */
    public Integer getPoints() {
        return points;
    }

    /**
     * @return remarks
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * @param addTime
     */
    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    /**
     * @param amount
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * @param commentId
     */
    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    /**
     * @param phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * @param points
     */
    public void setPoints(Integer points) {
        this.points = points;
    }

    /**
     * @param remarks
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
