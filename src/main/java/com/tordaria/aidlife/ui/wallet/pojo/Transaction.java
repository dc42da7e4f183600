/*
 * Holds one wallet transaction as five plain strings with getters and setters and no checks, so
 * each field stays null until it is set. Amounts and dates are kept as text and never parsed.
 * AdapterTransaction reads all five fields and needs ref_user and amm_typ non-null.
 */
package com.tordaria.aidlife.ui.wallet.pojo;

public class Transaction {
    private String date, transaction_typ, amm, amm_typ, ref_user;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTransaction_typ() {
        return transaction_typ;
    }

    public void setTransaction_typ(String transaction_typ) {
        this.transaction_typ = transaction_typ;
    }

    public String getAmm() {
        return amm;
    }

    public void setAmm(String amm) {
        this.amm = amm;
    }

    public String getAmm_typ() {
        return amm_typ;
    }

    public void setAmm_typ(String amm_typ) {
        this.amm_typ = amm_typ;
    }

    public String getRef_user() {
        return ref_user;
    }

    public void setRef_user(String ref_user) {
        this.ref_user = ref_user;
    }
}
