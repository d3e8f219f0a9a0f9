/*
 * A Selection carrying the integer type that LogsAdapter uses to tell logs (1) from summaries.
 */
package com.lantabex.android.xiyou.teacher;

public class LogsAndSummary extends Selection {

    private int intType;

    public int getIntType() {
        return intType;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }

}
