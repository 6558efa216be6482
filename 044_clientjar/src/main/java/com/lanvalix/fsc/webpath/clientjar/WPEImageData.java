/*
 * Carries one image's id, URL and caption as the JAXB elements ID, URL and CAPTION; propOrder
 * fixes that element order, and its names must match the getter-derived property names.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder={"imageDataID", "imageDataURL", "caption"})
public class WPEImageData implements Serializable{
	private static final long serialVersionUID = 1L;
	private String imageDataID;
	private String imageDataURL;
	private String caption;
	
	@XmlElement(name="ID")
	public String getImageDataID() {
		return imageDataID;
	}
	public void setImageDataID(String imageDataID) {
		this.imageDataID = imageDataID;
	}
	@XmlElement(name="URL")
	public String getImageDataURL() {
		return imageDataURL;
	}
	public void setImageDataURL(String imageDataURL) {
		this.imageDataURL = imageDataURL;
	}
	@XmlElement(name="CAPTION")
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
}
