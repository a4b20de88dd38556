/*
 * Plain data holder for a bank entry: id, name, account number.
 */
package com.lorredor.model;

public class Bank {
    public String id;
    public String bankName;
    public String accountNo;
}
