/*
 * Mutable pair of a title and its value, both held as text through plain setters and getters.
 */
package com.tordaria.aidlife.ui.home.pojo;

public class CbPoint {
    private String title, val;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
