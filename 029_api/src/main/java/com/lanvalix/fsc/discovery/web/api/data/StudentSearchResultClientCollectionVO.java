/*
 * Serializable JAXB wrapper, rooted at the element named wrapper, that holds a list of student
 * search results.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="wrapper")
public class StudentSearchResultClientCollectionVO implements Serializable {

	/**
	 * Starts empty; the setter stores the caller's list reference as given.
	 */
	List<StudentSearchResultClientVO> students = new ArrayList<>();

	/**
	 * @return the students
	 */
	public List<StudentSearchResultClientVO> getStudents() {
		return students;
	}
	/**
	 * @param students the students to set
	 */
	public void setStudents(List<StudentSearchResultClientVO> students) {
		this.students = students;
	}

}
