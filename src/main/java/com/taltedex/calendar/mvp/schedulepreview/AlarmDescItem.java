/*
 * Holds a left and a right text, set once in the constructor, that
 * SchedulePreviewActivity.showDetailItems puts into one alarm description row.
 */
package com.taltedex.calendar.mvp.schedulepreview;

public class AlarmDescItem {

    private String lefText;
    private String rightText;

    public AlarmDescItem(String lefText, String rightText) {
        this.lefText = lefText;
        this.rightText = rightText;
    }

    public String getRightText() {
        return rightText;
    }

    public String getLeftText() {
        return lefText;
    }
}
