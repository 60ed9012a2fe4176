package com.example.miaomu.Card;

/**
 * One entry of the purchase-period list: the label shown and the id the backend gave it.
 */
public class BankModel {
    public String bankName;
    private String bankID;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankID() {
        return bankID;
    }

    public void setBankID(String bankID) {
        this.bankID = bankID;
    }
}
