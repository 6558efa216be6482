package com.lanvalix.fsc.sif.testing.testobjects;

public abstract class TestObjectBase
	{
	//  ***  the inserted PK field name is configurable
	public static String PRIMARY_KEY_FIELD = "RefId";

	/**
	 * Same values as ACTION_ADD, ACTION_CHANGE and ACTION_DELETE in SifTestFramework.
	 */
	public final static int ADD = 1;
	public final static int EDIT = 2;
	public final static int DELETE = 3;

	public abstract String toString();
	// KEY may not be integer in all cases
	public abstract String getPK();
}
