package com.lorredor.model;

/**
 * All fields are kept as strings, including amount and the times, so callers must parse them.
 */
public class WithDraw
{
    //userId, bankCardId, amount, orderNo, id, updateTime, status, submitTime, remark
    public String id;
    public String orderNo;
    public String userId;
    public String bankCardId;
    public String amount;
    public String updateTime;
    public String status;
    public String submitTime;
    public String remark;
}
