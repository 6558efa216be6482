package com.lanvalix.fsc.core.k12.tools.stateexports;

import com.lanvalix.fsc.core.k12.beans.DataTable;
import com.lanvalix.fsc.core.k12.beans.ExportFormatDefinition;
import com.lanvalix.fsc.core.k12.beans.ExportFormatField;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.lanvalix.fsc.core.k12.business.dictionary.DataDictionary;

import java.util.Collection;
import java.util.List;

/**
 * Auxiliary methods for State Report.
 */
public class ExportFormatManager {
    /**
     * These are one-character Strings rather than chars, so they can be passed directly as the
     * String aliasPrefix and aliasSuffix arguments of decodeBeanPath.
     */
    public static final String ALIAS_PREFIX_CHAR = "[";
    public static final String ALIAS_SUFFIX_CHAR = "]";

    public static final String MESSAGE_DEFINITON = "message.customexp.definition";

    /**
     * Decodes the value of the bean using the bean path where it's stored, the value is extracted
     * minus any padding or formatting and returned.
     *
     *
     * @param table DataTable
     * @param beanPath String
     * @param dictionary DataDictionary
     * @param requiredOnly boolean
     * @param errors Collection<StateReportValidationError>
     * @param aliasPrefix String
     * @param aliasSuffix String
     * @return String
     */
    public static String decodeBeanPath(DataTable table,
                                        String beanPath,
                                        DataDictionary dictionary,
                                        boolean requiredOnly,
                                        Collection<StateReportValidationError> errors,
                                        String aliasPrefix,
                                        String aliasSuffix) {
        return null;
    }

    /**
     * Pads the value to the given length with padStr: left or center pad characters are added at
     * the front of the string, and right or center pad characters are added at the end of the
     * string. If length is longer that the string, it will cut characters from the left if
     * padType is left or center, and characters from the right if padType is right. A padType not
     * equal to left, center, or right will not do any padding.
     *
     * @param value the string to be padded
     * @param length the final length of the string after padding
     * @param padStr pad character to use
     * @param padType specifies whether if it is left, center or right pad
     * @return a string with the same content as value but length characters long
     */
    public static String doPadding(String value, int length, String padStr, int padType) {
        // Under the contract above, value "42" with length 5 and padStr "0" gives "00042" for left
        // and "42000" for right. When the value is too long, "123456" cut to length 4 gives "3456"
        // for left or center and "1234" for right.
        return null;
    }

    /**
     * Validates the field extracting its beanPath value. Validates the custom exception field that
     * correspond to the given exception.
     *
     *
     * @param field ExportFormatField
     * @param requiredOnly boolean
     * @param validateExport boolean
     * @param broker X2Broker
     * @return StateReportValidationError
     */
    public static StateReportValidationError validateField(ExportFormatField field,
                                                           boolean requiredOnly,
                                                           boolean validateExport,
                                                           X2Broker broker) {

        return null;
    }

    /**
     * Validate each field.
     *
     *
     * @param definition ExportFormatDefinition
     * @param broker X2Broker
     * @param requiredOnly boolean
     * @return List<StateReportValidationError>
     */
    public static List<StateReportValidationError> validateDefinition(ExportFormatDefinition definition,
                                                                      X2Broker broker,
                                                                      boolean requiredOnly) {
        return null;
    }
}
