package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;

/** What DueDateHelper.getOverdueStatus found out about a returned item. */
public class OverdueStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean overdue;
    private final int daysLate;
    private final boolean withinGrace;

    public OverdueStatus(boolean overdue, int daysLate, boolean withinGrace) {
        this.overdue = overdue;
        this.daysLate = daysLate;
        this.withinGrace = withinGrace;
    }

    /** @return whether it came back after it was due */
    public boolean isOverdue() {
        return overdue;
    }

    /** @return the days it is late by (0 when it is not overdue) */
    public int getDaysLate() {
        return daysLate;
    }

    /** @return whether the grace period covers its lateness (no fine) */
    public boolean isWithinGrace() {
        return withinGrace;
    }
}
