package com.lanvalix.fsc.destiny.util;

/**
 * The state textbook fine schedule and the month its contract starts, as the settings
 * STATE_FINE_SCHEDULE and STATE_FINE_SCHEDULE_CONTRACT_MONTH of this JVM.
 */
public final class StateFineScheduleHelper {
    public static final String STATE_FINE_SCHEDULE = "STATE_FINE_SCHEDULE";
    public static final String STATE_FINE_SCHEDULE_CONTRACT_MONTH = "STATE_FINE_SCHEDULE_CONTRACT_MONTH";

    private StateFineScheduleHelper() {
    }

    /** Sets both settings here (the server sets its own through UtilTestFacade); nulls clear them. */
    public static void configureStateFineSchedule_TEST_ONLY(String stateFineSchedule, String contractMonth) {
        DestinySystemProperties.setProperty(STATE_FINE_SCHEDULE, stateFineSchedule);
        DestinySystemProperties.setProperty(STATE_FINE_SCHEDULE_CONTRACT_MONTH, contractMonth);
    }
}
