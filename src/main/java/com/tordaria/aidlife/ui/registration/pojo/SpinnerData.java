package com.tordaria.aidlife.ui.registration.pojo;

/**
 * One spinner row: the value sent to the server (sl) and the label the spinner shows.
 */
public class SpinnerData {
    private final String sl, label;

    public SpinnerData(String sl, String label) {
        this.sl = sl;
        this.label = label;
    }

    public String getSl() {
        return sl;
    }

    @Override
    public String toString() {
        return label;
    }
}
