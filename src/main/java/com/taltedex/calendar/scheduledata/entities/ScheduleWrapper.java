/*
 * Pairs a schedule with per-item selected and expanded flags.
 */
package com.taltedex.calendar.scheduledata.entities;

public class ScheduleWrapper {

    public Schedule schedule;
    public boolean selected;
    public boolean expanded;
}
