/*
 * Immutable holder for one title string, set only through the package-private constructor.
 */
package com.lantabex.android.xiyou.teacher;

public class HomeItem {
    private final String title;
    HomeItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
