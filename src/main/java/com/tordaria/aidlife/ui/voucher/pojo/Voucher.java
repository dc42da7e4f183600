/*
 * Plain data holder for one voucher: six String fields, each with a getter and a setter, read by
 * AdapterVoucher to fill one row. Amounts, date and status are kept as text, so they are displayed
 * without any parsing or formatting.
 */
package com.tordaria.aidlife.ui.voucher.pojo;

public class Voucher {
    private String voucher_id;
    private String voucher_date;
    /**
     * A null amount is shown by the adapter as the label followed by "null", because it is joined
     * by string concatenation.
     */
    private String voucher_amm;
    private String payable_amm;
    private String flash_amm;
    private String status;

    public String getVoucher_id() {
        return voucher_id;
    }

    public void setVoucher_id(String voucher_id) {
        this.voucher_id = voucher_id;
    }

    public String getVoucher_date() {
        return voucher_date;
    }

    public void setVoucher_date(String voucher_date) {
        this.voucher_date = voucher_date;
    }

    public String getVoucher_amm() {
        return voucher_amm;
    }

    public void setVoucher_amm(String voucher_amm) {
        this.voucher_amm = voucher_amm;
    }

    public String getPayable_amm() {
        return payable_amm;
    }

    public void setPayable_amm(String payable_amm) {
        this.payable_amm = payable_amm;
    }

    public String getFlash_amm() {
        return flash_amm;
    }

    public void setFlash_amm(String flash_amm) {
        this.flash_amm = flash_amm;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
