/*
 * Carries the result of a patron-type delete as a JAXB-bound, serializable record under the root
 * element DeletePatronTypeResponse. Each getter marked with @XmlElement maps one property to a
 * child element of the same name, and unmarshalling fills it through the matching setter.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="DeletePatronTypeResponse")
public class DeletePatronTypeResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private PatronTypeVO patronType;
	/**
	 * The three cannotDelete flags are separate primitives, so any combination can arrive, and
	 * each reads false when its element is absent.
	 */
	private boolean cannotDeleteLastPatronType;
	private boolean cannotDeleteDefaultPatronType;
	private boolean cannotDeleteInUse;
	/**
	 * Stays 0 when the response has no useCount element. The explicit initializer only repeats the
	 * int default.
	 */
	private int useCount = 0;

	/**
	 * The PatronType as it appears on the server.
	 */
	@XmlElement(name="patronType")
	public PatronTypeVO getPatronType() {
		return patronType;
	}
	public void setPatronType(PatronTypeVO patronType) {
		this.patronType = patronType;
	}

	@XmlElement(name="cannotDeleteLastPatronType")
	public boolean isCannotDeleteLastPatronType() {
		return cannotDeleteLastPatronType;
	}
	public void setCannotDeleteLastPatronType(boolean cannotDeleteLastPatronType) {
		this.cannotDeleteLastPatronType = cannotDeleteLastPatronType;
	}

	@XmlElement(name="cannotDeleteDefaultPatronType")
	public boolean isCannotDeleteDefaultPatronType() {
		return cannotDeleteDefaultPatronType;
	}
	public void setCannotDeleteDefaultPatronType(boolean cannotDeleteDefaultPatronType) {
		this.cannotDeleteDefaultPatronType = cannotDeleteDefaultPatronType;
	}

	@XmlElement(name="cannotDeleteInUse")
	public boolean isCannotDeleteInUse() {
		return cannotDeleteInUse;
	}
	public void setCannotDeleteInUse(boolean cannotDeleteInUse) {
		this.cannotDeleteInUse = cannotDeleteInUse;
	}

	@XmlElement(name="useCount")
	public int getUseCount() {
		return useCount;
	}
	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}
}
