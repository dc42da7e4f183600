/*
 * Mutable holder for one plan: name, type, starting date, cb point and three day counts. Every
 * field starts null and holds only what its setter last received.
 */
package com.tordaria.aidlife.ui.home.pojo;

public class MyPlans {
    /**
     * Every value is a String, so dates and counts keep the exact text they were given, and
     * nothing here parses or checks them.
     */
    private String plan_name, plan_type, starting_date, cb_point, payable_days, generated_days, due_days;

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(String plan_type) {
        this.plan_type = plan_type;
    }

    public String getStarting_date() {
        return starting_date;
    }

    public void setStarting_date(String starting_date) {
        this.starting_date = starting_date;
    }

    public String getCb_point() {
        return cb_point;
    }

    public void setCb_point(String cb_point) {
        this.cb_point = cb_point;
    }

    public void setPayable_days(String payable_days) {
        this.payable_days = payable_days;
    }

    public void setGenerated_days(String generated_days) {
        this.generated_days = generated_days;
    }

    public String getDue_days() {
        return due_days;
    }

    public void setDue_days(String due_days) {
        this.due_days = due_days;
    }
}
