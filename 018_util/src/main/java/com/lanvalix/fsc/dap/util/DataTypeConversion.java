package com.lanvalix.fsc.dap.util;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DataTypeConversion {

	/**
	 * All three formatters are shared static instances that use the JVM default time zone, so a
	 * value and its string form agree only within that zone.
	 */
	public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public static final SimpleDateFormat dateTimeTimezoneFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz");

	/**
	 * Conveniance method, will convert the given input value to a Long. If the
	 * input value cannot be converted to a Long, a DAPBadRequestException will be
	 * thrown.
	 * 
	 * @param input
	 * @return Long
	 * @throws DAPBadRequestException
	 */
	public static Long stringToLong(String input) throws DAPBadRequestException {
		// Long.valueOf throws NumberFormatException for null, for surrounding whitespace and for
		// values outside the long range, so each of these becomes a DAPBadRequestException. A
		// leading '+' or '-' is accepted.
		Long retVal = null;

		try {
			retVal = Long.valueOf(input);
		}
		catch (final NumberFormatException e) {
			throw new DAPBadRequestException(MessageHelper.getMessage("BADREQ_UNABLE_TO_CONVERT", input, "Long"), e);
		}

		return retVal;
	}

	/**
	 * Conveniance method, will convert the given input value to a Long. If the
	 * input value cannot be converted to a Long, the default value will be
	 * returned.
	 * 
	 * @param input
	 * @param defaultValue
	 * @return Long
	 * @throws DAPBadRequestException
	 */
	public static Long stringToLong(String input, Long defaultValue) throws DAPBadRequestException {
		Long retVal = null;

		try {
			// Any failure, including null input, returns defaultValue, which may itself be null.
			// The declared DAPBadRequestException never escapes from this method.
			retVal = stringToLong(input);
		}
		catch (final DAPBadRequestException e) {
			retVal = defaultValue;
		}

		return retVal;
	}

	/**
	 * Conveniance method, will convert the given input value to a Integer. If the
	 * input value cannot be converted to a Integer, a DAPBadRequestException will
	 * be thrown.
	 * 
	 * @param input
	 * @return Integer
	 * @throws DAPBadRequestException
	 */
	public static Integer stringToInt(String input) throws DAPBadRequestException {
		Integer retVal = null;

		try {
			// Values beyond the int range, e.g. "2147483648", fail here rather than wrapping
			// around.
			retVal = Integer.valueOf(input);
		}
		catch (final NumberFormatException e) {
			throw new DAPBadRequestException(MessageHelper.getMessage("BADREQ_UNABLE_TO_CONVERT", input, "Integer"), e);
		}

		return retVal;
	}

	/**
	 * Conveniance method, will convert the given input value to an Integer. If the
	 * input value cannot be converted to an Integer, the default value will be
	 * returned.
	 * 
	 * @param input
	 * @param defaultValue
	 * @return Integer
	 * @throws DAPBadRequestException
	 */
	public static Integer stringToInt(String input, Integer defaultValue) throws DAPBadRequestException {
		Integer retVal = null;

		try {
			// Uses the same fallback rule as the Long variant: null or unparsable input returns
			// defaultValue.
			retVal = stringToInt(input);
		}
		catch (final DAPBadRequestException e) {
			retVal = defaultValue;
		}

		return retVal;
	}

	/**
	 * Convert the given date, represented in a string, into a sql date.
	 *
	 * @param input
	 * @return Date
	 * @throws DAPBadRequestException
	 */
	public static Date stringToDate(String input) throws DAPBadRequestException {
		Date retVal = null;

		// A null input returns null rather than throwing.
		if (!(input == null)) {
			try {
				final java.util.Date parsedDate;
				synchronized (dateFormatter) {
					// Strict parsing rejects out-of-range fields, so "2023-02-30" fails instead of
					// rolling over to 2 March.
					dateFormatter.setLenient(false);
					// parse(String) may stop before the end of the text, so trailing characters after
					// a valid date, e.g. "2023-05-01abc", are accepted and ignored.
					parsedDate = dateFormatter.parse(input);
				}

				retVal = new Date(parsedDate.getTime());
			}
			catch (final ParseException e) {
				throw new DAPBadRequestException("unable to convert value: " + input + " to a Date", e);
			}
		}

		return retVal;
	}

	/**
	 * Convert the given date, represented in a string, into a Timestamp.
	 * 
	 * @param input
	 * @return Timestamp
	 * @throws DAPBadRequestException
	 */
	public static Timestamp stringToDateTime(String input) throws DAPBadRequestException {
		Timestamp retVal = null;

		if (!(input == null)) {
			try {

				// The input must include milliseconds, e.g. "2023-05-01 13:45:00.000". It is read
				// in the default time zone.
				final java.util.Date parsedDate;
				synchronized (dateTimeFormatter) {
					parsedDate = dateTimeFormatter.parse(input);
				}

				retVal = new Timestamp(parsedDate.getTime());
			}
			catch (final ParseException e) {
				throw new DAPBadRequestException("unable to convert value: " + input + " to a Timestamp", e);
			}
		}

		return retVal;
	}

	/**
	 * Convert the given date, represented in a string, into a Timestamp.
	 * 
	 * @param input
	 * @return Timestamp
	 * @throws DAPBadRequestException
	 */
	public static Timestamp stringToDateTimeTimezone(String input) throws DAPBadRequestException {
		Timestamp retVal = null;

		if (!(input == null)) {
			try {

				// The zone text in the input is applied, so "2023-05-01 13:45:00.000 GMT" gives
				// the same instant whatever the default zone is.
				final java.util.Date parsedDate;
				synchronized (dateTimeTimezoneFormatter) {
					parsedDate = dateTimeTimezoneFormatter.parse(input);
				}

				retVal = new Timestamp(parsedDate.getTime());
			}
			catch (final ParseException e) {
				throw new DAPBadRequestException("unable to convert value: " + input + " to a Timestamp", e);
			}
		}

		return retVal;
	}

	/**
	 * Convert the given date into a string.
	 * 
	 * @param input
	 * @return String
	 * @throws DAPBadRequestException
	 */
	public static String dateTimeToString(java.util.Date input) throws DAPBadRequestException {
		String retVal = null;

		if (!(input == null)) {
			synchronized (dateTimeFormatter) {
				retVal = dateTimeFormatter.format(input);
			}
		}

		return retVal;
	}

	/**
	 * Convert the given date into a string.
	 * 
	 * @param input
	 * @return String
	 * @throws DAPBadRequestException
	 */
	public static String dateTimeToStringWithTimezone(java.util.Date input) throws DAPBadRequestException {
		String retVal = null;

		if (!(input == null)) {
			synchronized (dateTimeTimezoneFormatter) {
				retVal = dateTimeTimezoneFormatter.format(input);
			}
		}

		return retVal;
	}

	/**
	 * Convert the given date into a string.
	 * 
	 * @param input
	 * @return String
	 * @throws DAPBadRequestException
	 */
	public static String dateToString(java.util.Date input) throws DAPBadRequestException {
		String retVal = null;

		if (!(input == null)) {
			synchronized (dateFormatter) {
				retVal = dateFormatter.format(input);
			}
		}

		return retVal;
	}

	public static Boolean stringToBoolean(String input, boolean defaulValue) {
		// Only input that StringHelper.isEmpty accepts falls back to the default. Any other text
		// yields true only for "true" in any case, so "yes" gives false even when the default is
		// true.
		Boolean retVal = new Boolean(defaulValue);
		if (!StringHelper.isEmpty(input)) {
			retVal = Boolean.valueOf(input);
		}
		return retVal;
	}
}
