/*
 * Holds one order as fastjson reads and writes it. The JSONField names tie snake_case keys such as
 * trade_no, period and created_at to the fields, and fastjson uses the plain getters and setters
 * to fill and read them. isReset derives from cycle alone and is kept out of serialized output.
 */
package com.ralvovio.presentation.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An order of the panel's order/fetch and order/details. Amounts are in cents, createTime in
 * seconds.
 */
public class Order {

    /**
     * The JSON key trade_no lands here; other code reads it through getNo.
     */
    @JSONField(name = "trade_no")
    private String no;

    private Plan plan;

    /**
     * The panel's period key is stored here as cycle, and isReset compares it.
     */
    @JSONField(name = "period")
    private String cycle;

    @JSONField(name = "total_amount")
    private int totalAmount;

    @JSONField(name = "discount_amount")
    private int discountAmount;

    @JSONField(name = "balance_amount")
    private int balanceAmount;

    private int status;

    @JSONField(name = "created_at")
    private long createTime;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(int balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * A traffic-reset order is bought on the plan's reset cycle.
     */
    @JSONField(serialize = false)
    public boolean isReset() {
        // Only the exact key reset_price gives true, and a null cycle gives false; serialize =
        // false stops fastjson from writing this getter back as a reset field.
        return "reset_price".equals(cycle);
    }
}
