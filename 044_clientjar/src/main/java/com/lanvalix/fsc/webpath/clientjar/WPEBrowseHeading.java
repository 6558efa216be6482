package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One WPE_HEADING of a browse or theme result: a subject heading with its number and picture.
 */
@XmlType(propOrder={"headingNumber", "heading", "level", "imageFileName"})
public class WPEBrowseHeading implements Serializable {
	private static final long serialVersionUID = 1L;
	private String headingNumber;
	private String heading;
	private int level;
	private String imageFileName;

	@XmlElement(name="HEADINGNUMBER")
	public String getHeadingNumber() {
		return headingNumber;
	}
	public void setHeadingNumber(String headingNumber) {
		this.headingNumber = headingNumber;
	}
	@XmlElement(name="HEADING")
	public String getHeading() {
		return heading;
	}
	public void setHeading(String heading) {
		this.heading = heading;
	}
	@XmlElement(name="LEVEL")
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	@XmlElement(name="IMAGEFILENAME")
	public String getImageFileName() {
		return imageFileName;
	}
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
}
