package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;

/**
 * One meeting time of a test section: the day (e.g. "M", "TH") and the period.
 */
public class MeetingTime implements Serializable
{
    private String day = null;
    private String period = null;

    public MeetingTime() {}

    public MeetingTime(String day, String period)
    {
        this.day = day;
        this.period = period;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
