/*
 * Static helpers shared by the report support code. They close JDBC and I/O resources even when
 * given null, read a whole stream into a byte array, and read one text line. They also format
 * elapsed time, sleep without a checked exception, convert strings to numbers and booleans
 * leniently, and write bytes or text to files. The close methods and numeric converters absorb
 * failures and return quietly or fall back to a default. read(InputStream) always closes the
 * stream it is given, which the file-based overloads rely on, and every write and writeLine
 * overload routes through writeCommon, which reports failure by returning false.
 */
package com.lanvalix.fsc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The Class FSC is general purpose routines.
 */
public class FSC {
	
	/** The Constant for day. */
	public static String DAY = " Day";

	/** The Constant for hour. */
	public static String HOUR = " Hour";

	/** The Constant for minute. */
	public static String MINUTE = " Min";

	/** The Constant for second. */
	public static String SECOND = " Sec";

	/** The Constant for s. */
	public static String S = "s";

	/**
	 * Close.
	 *
	 * @param con the con
	 */
	public static final void close(Connection con) {
		// Each close overload accepts null and discards the checked exception from close, so it
		// can be called from a finally block whether or not the resource was ever opened.
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException sqle) {
		}
	}

	/**
	 * Close.
	 *
	 * @param is the is
	 */
	public static final void close(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * Close.
	 *
	 * @param os the os
	 */
	public static final void close(OutputStream os) {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * Close.
	 *
	 * @param rdr the rdr
	 */
	public static final void close(Reader rdr) {
		try {
			if (rdr != null) {
				rdr.close();
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * Close.
	 *
	 * @param stmt the stmt
	 */
	public static final void close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException sqle) {
		}
	}

	/**
	 * Close.
	 *
	 * @param rs the rs
	 */
	public static final void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException sqle) {
		}
	}

	/**
	 * Close.
	 *
	 * @param wrtr the wrtr
	 */
	public static final void close(Writer wrtr) {
		try {
			if (wrtr != null) {
				wrtr.close();
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * Read.
	 *
	 * @param file the file
	 * @return the byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] read(File file) throws IOException {
		// The stream opened here is closed by read(InputStream); if the file cannot be opened,
		// FileNotFoundException propagates to the caller.
		return read(new FileInputStream(file));
	}

	/**
	 * Read.
	 *
	 * @param is the is
	 * @return the byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] read(InputStream is) throws IOException {
		// The method reads until end of stream into a buffer that starts at 8192 bytes and doubles
		// whenever it is exactly full, so each read call asks for at least one byte.
		int bufSize = 8192;
		byte[] buf = new byte[bufSize]; // Start with a decent size
		int offset = 0;

		try {
			do {
				int bytesRead = is.read(buf, offset, bufSize - offset);

				if (bytesRead == -1) {
					break;
				}
				offset += bytesRead;
				// Example: a 10000-byte stream first fills 8192 bytes, the buffer grows to 16384,
				// and the next reads add 1808 more, leaving offset at 10000 when end of stream
				// arrives.
				if (offset == bufSize) {
					bufSize = bufSize * 2;
					byte[] tmpBuf = new byte[bufSize];

					System.arraycopy(buf, 0, tmpBuf, 0, offset);
					buf = tmpBuf;
				}
			} while (true);
		} finally {
			// The stream is closed even when a read throws, so callers must not reuse it
			// afterwards.
			close(is);
		}
		/*
		 * If extra space allocated - remove it
		 */
		if (offset != bufSize) {
			// The buffer is trimmed to the exact length, so in the 10000-byte example the
			// 16384-byte buffer is copied down to 10000 bytes. An empty stream returns a
			// zero-length array, not null.
			byte[] tmpBuf = new byte[offset];

			System.arraycopy(buf, 0, tmpBuf, 0, offset);
			buf = tmpBuf;
		}
		return buf;
	}

	/**
	 * Read.
	 *
	 * @param fileName the file name
	 * @return the byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] read(String fileName) throws IOException {
		return read(new FileInputStream(fileName));
	}

	/**
	 * Read a single line from the file. Strip the CRLF.
	 * 
	 * @param is
	 *            the input stream.
	 * @return String
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static String readLine(InputStream is) throws IOException {
		// The method reads single bytes and widens each to a char, so only single-byte text comes
		// through unchanged. The line ends at CR, LF or end of stream, and the terminator is not
		// returned; at end of stream the result is an empty string, the same as for a blank line.
		StringBuffer sb = new StringBuffer(1024);
		int ch;

		for (ch = is.read(); ch != '\r' && ch != '\n' && ch != -1; ch = is.read()) {
			sb.append((char) ch);
		}
		// After a CR the next byte is peeked. A following LF is consumed, so CRLF counts as one
		// terminator; any other byte is pushed back with reset for the next call. This needs a
		// stream that supports mark.
		if (ch == '\r') {
			is.mark(1);
			ch = is.read();
			if (ch != '\n') {
				is.reset();
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the uptime.
	 *
	 * @param timeStarted the time started
	 * @return the uptime
	 */
	public static final String getUptime(long timeStarted) {
		// The elapsed milliseconds since timeStarted are split into days, hours, minutes and whole
		// seconds, and leftover milliseconds are dropped. The unit words come from the public DAY,
		// HOUR, MINUTE, SECOND and S fields, which are not final, so reassigning them changes
		// every later result.
		long time = System.currentTimeMillis() - timeStarted;
		/*
		 * Determine the number of days, hours, minutes and seconds.
		 */
		long oneDay = 24l * 60l * 60l * 1000l;
		long oneHour = 60l * 60l * 1000l;
		long oneMinute = 60l * 1000l;

		long days = time / oneDay;
		time = time - (days * oneDay);

		long hours = time / oneHour;
		time = time - (hours * oneHour);

		long mins = time / oneMinute;
		time = time - (mins * oneMinute);

		long secs = time / 1000l;

		/*
		 * Build an uptime string which will be X Days, Y Hours, Z Mins, W Secs
		 */
		String str = "";

		// Only nonzero units are printed, joined by ", ", and a unit gets the S suffix only when
		// above 1. Example: 90061000 ms gives 1 day with 3661000 left, then 1 hour, 1 minute and 1
		// second, so the result is "1 Day, 1 Hour, 1 Min, 1 Sec"; 7200000 ms gives "2 Hours".
		if (days != 0) {
			str = String.valueOf(days) + DAY;
			if (days > 1) {
				str += S;
			}
		}
		if (hours != 0) {
			if (str.length() > 0) {
				str += ", ";
			}
			str += String.valueOf(hours) + HOUR;
			if (hours > 1) {
				str += S;
			}
		}
		if (mins != 0) {
			if (str.length() > 0) {
				str += ", ";
			}
			str += String.valueOf(mins) + MINUTE;
			if (mins > 1) {
				str += S;
			}
		}
		if (secs != 0) {
			if (str.length() > 0) {
				str += ", ";
			}
			str += String.valueOf(secs) + SECOND;
			if (secs > 1) {
				str += S;
			}
		}
		// Less than one second of elapsed time yields an empty string.
		return str;
	}

	/**
	 * Like Thread.sleep() except that the InterruptedException is handled.
	 * 
	 * @param millis
	 *            the number of milliseconds to sleep.
	 */
	public static final void sleep(int millis) {
		try {
			// An interrupt ends the wait early and is swallowed, so the caller cannot tell that
			// the full time did not pass.
			Thread.sleep(millis);
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * Safely converts a "boolean like" string to a boolean value.
	 *
	 * @param str the str
	 * @param defValue the def value
	 * @return the value or defValue if not a recognized boolean
	 */
	public static final boolean toBoolean(String str, boolean defValue) {
		boolean result;

		// Only the leading characters after trimming and lower-casing decide. Text starting with
		// y, t or on is true, and text starting with n, f or off is false. So "Yes", " true" and
		// "on" give true, "no" and "off" give false, and "1" or "" give defValue.
		str = str.trim().toLowerCase();
		if (str.indexOf("y") == 0 || str.indexOf("t") == 0 || str.indexOf("on") == 0) {
			result = true;
		} else if (str.indexOf("n") == 0 || str.indexOf("f") == 0 || str.indexOf("off") == 0) {
			result = false;
		} else {
			result = defValue;
		}
		return result;
	}

	/**
	 * Safely converts a String to a byte. If the String is not a byte literal,
	 * defaultValue is returned.
	 * 
	 * @param str
	 *            the string value to convert.
	 * @param defValue
	 *            the value to return if the string is not a number.
	 * @return the value or defaultValue if not a valid number
	 */
	public static final byte toByte(String str, byte defValue) {
		byte result;

		try {
			// Catching every Exception means null, non-numeric and out-of-range text all give
			// defValue. For example, toByte("200", (byte) 0) returns 0 because 200 exceeds
			// Byte.MAX_VALUE. The other numeric converters below follow the same pattern.
			result = Byte.valueOf(str).byteValue();
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	/**
	 * Safely converts a String to a double. If the String is not a number,
	 * defaultValue is returned.
	 * 
	 * @param str
	 *            the string value to convert.
	 * @param defValue
	 *            the value to return if the string is not a number.
	 * @return the value or defaultValue if not a valid number
	 */
	public static final double toDouble(String str, double defValue) {
		double result;

		try {
			// Double.valueOf trims whitespace and accepts Java floating-point syntax, so " 1.5 ",
			// "1e3" and "NaN" all parse instead of falling back to defValue.
			result = Double.valueOf(str).doubleValue();
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	/**
	 * Safely converts a String to a float. If the String is not a number,
	 * defaultValue is returned.
	 * 
	 * @param str
	 *            the string value to convert.
	 * @param defValue
	 *            the value to return if the string is not a number.
	 * @return the value or defaultValue if not a valid number
	 */
	public static final float toFloat(String str, float defValue) {
		float result;

		try {
			result = Float.valueOf(str).floatValue();
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	/**
	 * Safely converts a String to an int. If the String is not a number,
	 * defaultValue is returned.
	 * 
	 * @param str
	 *            the string value to convert.
	 * @param defValue
	 *            the value to return if the string is not a number.
	 * @return the value or defaultValue if not a valid number
	 */
	public static final int toInt(String str, int defValue) {
		int result;

		try {
			result = Integer.valueOf(str).intValue();
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	/**
	 * Safely converts a String to a long. If the String is not a number,
	 * defaultValue is returned.
	 * 
	 * @param str
	 *            the string value to convert.
	 * @param defValue
	 *            the value to return if the string is not a number.
	 * @return the value or defaultValue if not a valid number
	 */
	public static final long toLong(String str, long defValue) {
		long result;

		try {
			result = Long.valueOf(str).longValue();
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	/**
	 * Safely converts a String to a short. If the String is not a number,
	 * defaultValue is returned.
	 * 
	 * @param str
	 *            the string value to convert.
	 * @param defValue
	 *            the value to return if the string is not a number.
	 * @return the value or defaultValue if not a valid number
	 */
	public static final short toShort(String str, short defValue) {
		short result;

		try {
			result = Short.valueOf(str).shortValue();
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	/**
	 * Writes the provided byte stream to the specified file name. If the
	 * append flag is true, then the file data is appended to the file;
	 * otherwise, the file contents are replaced.
	 * 
	 * @param buf
	 *            the bytes to write.
	 * @param fileName
	 *            the file name.
	 * @param append
	 *            append flag.
	 * @return true if successful, false otherwise.
	 */
	public static final boolean write(byte[] buf, String fileName,
			boolean append) {
		return writeCommon(buf, fileName, append, false);
	}

	/**
	 * Writes the provided byte stream to the specified file. If the append flag
	 * is true, then the file data is appended to the file; otherwise, the file
	 * contents are replaced.
	 * 
	 * @param buf
	 *            the bytes to write.
	 * @param file
	 *            the file.
	 * @param append
	 *            append flag.
	 * @return true if successful, false otherwise.
	 */
	public static final boolean write(byte[] buf, File file, boolean append) {
		return writeCommon(buf, file.getAbsolutePath(), append, false);
	}

	/**
	 * Writes the provided string to the specified file name. If the append flag
	 * is true, then the file data is appended to the file; otherwise, the file
	 * contents are replaced.
	 * 
	 * @param str
	 *            the string value to write.
	 * @param fileName
	 *            the file name.
	 * @param append
	 *            append flag.
	 * @return true if successful, false otherwise.
	 */
	public static final boolean write(String str, String fileName,
			boolean append) {
		// getBytes uses the platform default charset, so the file's encoding depends on the
		// machine the code runs on.
		return writeCommon(str.getBytes(), fileName, append, false);
	}

	/**
	 * Writes the provided string to the specified file. If the append flag is
	 * true, then the file data is appended to the file; otherwise, the file
	 * contents are replaced.
	 * 
	 * @param str
	 *            the string value to write.
	 * @param file
	 *            the file.
	 * @param append
	 *            append flag.
	 * @return true if successful, false otherwise.
	 */
	public static final boolean write(String str, File file, boolean append) {
		return writeCommon(str.getBytes(), file.getAbsolutePath(), append,
				false);
	}

	/**
	 * Common routine to write bytes to a file.
	 * 
	 * @param buf
	 *            the bytes to write.
	 * @param fileName
	 *            the file name.
	 * @param append
	 *            append flag.
	 * @param addCRLF
	 *            add a CRLF after buf.
	 * @return true if successful, false otherwise.
	 */
	private static final boolean writeCommon(byte[] buf, String fileName,
			boolean append, boolean addCRLF) {
		// The method opens the file, creating it if absent and truncating it unless append is
		// true, then writes buf and the optional CRLF. It returns false on any IOException,
		// including a missing parent directory, and never throws for I/O.
		boolean result = true;

		try {
			FileOutputStream fos = new FileOutputStream(fileName, append);

			fos.write(buf);
			// addCRLF is true only for the writeLine overloads.
			if (addCRLF) {
				fos.write("\r\n".getBytes());
			}
			fos.close();
		} catch (IOException ioe) {
			result = false;
		}
		return result;
	}

	/**
	 * Writes the provided byte stream to the specified file name. If the
	 * append flag is true, then the file data is appended to the file;
	 * otherwise, the file contents are replaced. A carriage RETURN
	 * and line feed is added to the end of the line.
	 * 
	 * @param buf
	 *            the bytes to write.
	 * @param file
	 *            the file.
	 * @param append
	 *            append flag.
	 * @return true if successful, false otherwise.
	 */
	public static final boolean writeLine(byte[] buf, File file,
			boolean append) {
		// The writeLine variants differ from write only in passing addCRLF as true, so each line
		// ends with CR LF on every platform.
		return writeCommon(buf, file.getAbsolutePath(), append, true);
	}

	/**
	 * Writes the provided byte stream to the specified file name. If the
	 * append flag is true, then the file data is appended to the file;
	 * otherwise, the file contents are replaced. A carriage RETURN
	 * and line feed is added to the end of the line.
	 * 
	 * @param buf
	 *            the bytes to write.
	 * @param fileName
	 *            the file name.
	 * @param append
	 *            append flag.
	 * @return true if successful, false otherwise.
	 */
	public static final boolean writeLine(byte[] buf, String fileName,
			boolean append) {
		return writeCommon(buf, fileName, append, true);
	}

	/**
	 * Writes the provided string to the specified file name. If the append flag
	 * is true, then the file data is appended to the file; otherwise, the file
	 * contents are replaced. A carriage RETURN and line feed is added to the
	 * end of the line.
	 * 
	 * @param str
	 *            the string value to write.
	 * @param file
	 *            the file.
	 * @param append
	 *            append flag.
	 * @return true if successful, false otherwise.
	 */
	public static final boolean writeLine(String str, File file, boolean append) {
		return writeCommon(str.getBytes(), file.getAbsolutePath(), append, true);
	}

	/**
	 * Writes the provided string to the specified file name. If the append flag
	 * is true, then the file data is appended to the file; otherwise, the file
	 * contents are replaced. A carriage RETURN and line feed is added to the
	 * end of the line.
	 * 
	 * @param str
	 *            the string value to write.
	 * @param fileName
	 *            the file name.
	 * @param append
	 *            append flag.
	 * @return true if successful, false otherwise.
	 */
	public static final boolean writeLine(String str, String fileName,
			boolean append) {
		return writeCommon(str.getBytes(), fileName, append, true);
	}
}
