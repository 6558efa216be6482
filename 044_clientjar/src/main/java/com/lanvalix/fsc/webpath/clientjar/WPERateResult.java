/*
 * XML root element RATINGRESULT that reports a boolean outcome and a new total, in that order.
 * Both are primitives, so an unset object writes false and 0.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="RATINGRESULT")
@XmlType(propOrder={"result", "newTotal"})
public class WPERateResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private boolean result;
	private long newTotal;

	@XmlElement(name="RESULT")
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	
	@XmlElement(name="NEWTOTAL")
	public long getNewTotal() {
		return newTotal;
	}
	public void setNewTotal(long newTotal) {
		this.newTotal = newTotal;
	}
}
