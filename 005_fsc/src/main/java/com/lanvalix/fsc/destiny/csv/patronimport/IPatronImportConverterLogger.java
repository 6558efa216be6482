/*
 * Callbacks a patron import converter uses to report messages and look up localized text.
 */
package com.lanvalix.fsc.destiny.csv.patronimport;

public interface IPatronImportConverterLogger {
    void logInfoMessage(String message);
    void logErrorMessage(String message);
    String getLocalizedMessage(String key, String defaultMessage);
}
