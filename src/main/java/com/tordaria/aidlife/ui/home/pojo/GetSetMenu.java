/*
 * Immutable menu entry: the sl key, the label text, and an int drawable resource id for its icon,
 * as ActivityHome creates them.
 */
package com.tordaria.aidlife.ui.home.pojo;

public class GetSetMenu {
    private final String sl, title;
    private final int logo;

    public GetSetMenu(String sl, String title, int logo) {
        this.sl = sl;
        this.title = title;
        this.logo = logo;
    }

    public String getSl() {
        return sl;
    }

    public String getTitle() {
        return title;
    }

    public int getLogo() {
        return logo;
    }
}
