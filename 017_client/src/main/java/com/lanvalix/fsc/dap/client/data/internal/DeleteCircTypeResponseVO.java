/*
 * Reports the result of a circ type deletion: the CircTypeVO involved plus three boolean flags,
 * each marshalled by JAXB as its own element under DeleteCircTypeResponse.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "DeleteCircTypeResponse")
public class DeleteCircTypeResponseVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Left null unless set, in which case the circType element is omitted.
	 */
	private CircTypeVO circType;
	/**
	 * All three flags start false and are set independently; nothing in this class stops more than
	 * one being true at once, so readers check each one.
	 */
	private boolean cannotDeleteLastCircType;
	private boolean cannotDeleteDefaultCircType;
	private boolean cannotDeleteInUse;
	
	@XmlElement(name = "circType")
	public CircTypeVO getCircType() {
		return circType;
	}

	public void setCircType(CircTypeVO circType) {
		this.circType = circType;
	}
	
	@XmlElement(name = "cannotDeleteLastCircType")
	public boolean isCannotDeleteLastCircType() {
		return cannotDeleteLastCircType;
	}
	
	public void setCannotDeleteLastCircType(boolean cannotDeleteLastCircType) {
		this.cannotDeleteLastCircType = cannotDeleteLastCircType;
	}
	
	@XmlElement(name = "cannotDeleteDefaultCircType")
	public boolean isCannotDeleteDefaultCircType() {
		return cannotDeleteDefaultCircType;
	}
	
	public void setCannotDeleteDefaultCircType(boolean cannotDeleteDefaultCircType) {
		this.cannotDeleteDefaultCircType = cannotDeleteDefaultCircType;
	}
	
	@XmlElement(name = "cannotDeleteInUse")
	public boolean isCannotDeleteInUse() {
		return cannotDeleteInUse;
	}
	
	public void setCannotDeleteInUse(boolean cannotDeleteInUse) {
		this.cannotDeleteInUse = cannotDeleteInUse;
	}
	
}
