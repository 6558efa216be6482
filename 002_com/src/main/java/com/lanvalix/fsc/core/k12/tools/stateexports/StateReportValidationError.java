package com.lanvalix.fsc.core.k12.tools.stateexports;

/**
 * An error found while validating a state export format.
 */
public class StateReportValidationError {
}
