/*
 * Carries a single teacher flag as a JAXB root element; the no-argument constructor leaves the
 * flag false until setTeacher is called.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserInfoClientVO implements Serializable {

	private boolean teacher;

	public UserInfoClientVO() {
		super();
	}

	public boolean isTeacher() {
		return teacher;
	}

	public void setTeacher(boolean teacher) {
		this.teacher = teacher;
	}

}
