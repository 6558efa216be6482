/*
 * Returns a single user barcode as a User XML root, bound through the annotated getter and its
 * setter under JAXB's default property access.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="User")
public class UserBarcodeResponseVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userBarcode;
	
	public UserBarcodeResponseVO() {
		super();
	}
	@XmlElement(name = "userBarcode")
	public String getUserBarcode() {
		return userBarcode;
	}
	public void setUserBarcode(String userBarcode) {
		this.userBarcode = userBarcode;
	}



}
