/*
 * Plain pair holding a diamond amount and its matching payment amount.
 */
package com.lorredor.model;

public class DiamondPay
{
    public int diamondAmount;
    public int payAmount;
}
