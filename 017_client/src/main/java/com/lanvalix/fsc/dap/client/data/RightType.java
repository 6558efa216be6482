/*
 * Maps each kind of right to a display description and a one-character code, and turns a code back
 * into its constant.
 */
package com.lanvalix.fsc.dap.client.data;

public enum RightType {
	DAP_INTERNAL("DAP Internal", 'D'), 
	LANVALIX_SHELF_INTERNAL ("Lanvalix Shelf Internal", 'F'), 
	LANVALIX_SHELF_EXTERNAL("Lanvalix Shelf External", 'E'), 
	UNIVERSAL_ADMIN ("Universal Admin", 'U');

	private String desc;
	private char code;

	RightType(String desc, char code) {
		this.desc = desc;
		this.code = code;
	}

	public String getDescription() {
		return desc;
	}

	public char getDatabaseCode() {
		return code;
	}

	/**
	 * Scans the constants in declaration order and matches the code case-sensitively. For example,
	 * 'E' returns LANVALIX_SHELF_EXTERNAL, while 'e' or any unknown character returns null.
	 */
	public static RightType getByDatabaseCode(char dbCode) {
		for (RightType type : values()) {
			if (type.code == dbCode)
				return type;
		}
		return null;
	}
}
