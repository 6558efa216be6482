package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One student that a search of students found.
 */
@XmlRootElement
public class StudentSearchResultClientVO implements Serializable {
	private static final long serialVersionUID = 1L;
}
