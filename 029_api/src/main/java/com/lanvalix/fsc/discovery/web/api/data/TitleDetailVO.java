/*
 * Holds one title's ktsId and fiction flag as a serializable value; until the setters are called
 * the id reads -1 and the flag false.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

/**
 * Title Detail VO for Title Detail Api
 *
 */
public class TitleDetailVO implements Serializable {
	private long ktsId = -1;
	private boolean fiction = false;

	public long getKtsId() {
		return ktsId;
	}
	public void setKtsId(long ktsId) {
		this.ktsId = ktsId;
	}
	public boolean isFiction() {
		return fiction;
	}
	public void setFiction(boolean fiction) {
		this.fiction = fiction;
	}
}
