package com.zennevo.sis.model.business;

import com.lanvalix.fsc.core.k12.business.PreferenceSet;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.zennevo.utils.types.PlainDate;

import org.apache.ojb.broker.query.Criteria;

/**
 * The Class MultiStudentAttendanceSummary provides attendance summaries across multiple
 * students.
 */
public class MultiStudentAttendanceSummary {

    /**
     * Public so callers of the constructor that takes initialCapacity can pass the same figure. No
     * constructor reads this field: the two without that parameter do not refer to it. Being a
     * constant expression, the value is copied into classes that use it and changes reach them
     * only after they are recompiled.
     */
    public static final int DEFAULT_INITIAL_CAPACITY = 250;


    /**
     * Instantiates a new multi student attendance summary.
     *
     * @param studentAttendanceCriteria Criteria
     * @param startDate PlainDate
     * @param endDate PlainDate
     * @param broker X2Broker
     */
    public MultiStudentAttendanceSummary(Criteria studentAttendanceCriteria, PlainDate startDate, PlainDate endDate,
            X2Broker broker) {
        // no op
    }

    /**
     * Instantiates a new multi student attendance summary.
     *
     * @param studentAttendanceCriteria Criteria
     * @param startDate the start date
     * @param endDate the end date
     * @param broker X2Broker
     * @param preferences PreferenceSet
     */
    public MultiStudentAttendanceSummary(Criteria studentAttendanceCriteria,
            PlainDate startDate,
            PlainDate endDate,
            X2Broker broker,
            PreferenceSet preferences) {
        // no op
    }

    /**
     * Instantiates a new multi student attendance summary.
     *
     * @param studentAttendanceCriteria the student attendance criteria
     * @param startDate the start date
     * @param endDate the end date
     * @param initialCapacity int
     * @param broker X2Broker
     * @param sortAscending boolean
     */
    public MultiStudentAttendanceSummary(Criteria studentAttendanceCriteria, PlainDate startDate, PlainDate endDate,
            int initialCapacity, X2Broker broker,
            boolean sortAscending) {
        // no op
    }

    /**
     * Method to fetch absences for a specified student.
     *
     * @param stdoid String
     * @return double
     */
    public double getAbsences(String stdoid) {
        // no op
        return 0;
    }

    /**
     * Method to fetch dismissals for a specified student.
     *
     * @param stdoid String
     * @return int
     */
    public int getDismissals(String stdoid) {
        // no op
        return 0;
    }

    /**
     * Method to fetch "other" codes for a specified student.
     *
     * @param stdoid String
     * @return int
     */
    public int getOtherCodes(String stdoid) {
        // no op
        return 0;
    }

    /**
     * Method to fetch tardies for a specified student.
     *
     * @param stdoid String
     * @return int
     */
    public int getTardies(String stdoid) {
        // no op
        return 0;
    }
}
