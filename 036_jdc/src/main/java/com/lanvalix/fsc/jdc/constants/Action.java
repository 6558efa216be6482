/*
 * Integer codes for actions, numbered 0 to 11. getString maps a code to a readable name by array
 * index, so the array order must match the constant values.
 */
package com.lanvalix.fsc.jdc.constants;

public class Action
{
	public static final int READY = 0;
	public static final int UPLOAD = 1;
	public static final int DOWNLOAD = 2;
	public static final int PREPARE_UPLOAD_MULTICAST = 3;
	public static final int COMPLETE_UPLOAD_MULTICAST = 4;
	public static final int RESULT = 5;
	public static final int LOG = 6;
	public static final int INVOKE = 7;
	public static final int DOWNLOAD_CONTROLLER = 8;
	public static final int DOWNLOAD_CLASS = 9;
	public static final int DOWNLOAD_RESOURCE = 10;
	public static final int DOWNLOAD_LIBRARY = 11;
	
	private static final String[] ACTION_MESSAGES = {
		"READY",
		"UPLOAD",
		"DOWNLOAD",
		"PREPARE_MULTICAST_UPLOAD",
		"COMPLETE_MULTICAST_UPLOAD",
		"RESULT",
		"LOG",
		"INVOKE",
		"DOWNLOAD_CONTROLLER",
		"DOWNLOAD_CLASS",
		"DOWNLOAD_RESOURCE",
		"DOWNLOAD_LIBRARY"
	};
	
	public static String getString(int action)
	{
		String result = "";
		// For example, 4 gives "COMPLETE_MULTICAST_UPLOAD", while 12 or -1 gives "UNKNOWN(12)" or
		// "UNKNOWN(-1)".
		if ((action < ACTION_MESSAGES.length) && (action >= 0))  //action is 0 based, array length is not
		{
			result = ACTION_MESSAGES[action];
		}
		else
		{
			result = "UNKNOWN(" + String.valueOf(action) + ")";
		}
		return result;
	}
}
