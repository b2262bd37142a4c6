package com.peltario.mobilesecurity.model;

/**
 * One row of the dashboard's navigation drawer.
 */
public class NavDrawerItem {

    private final String title;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
