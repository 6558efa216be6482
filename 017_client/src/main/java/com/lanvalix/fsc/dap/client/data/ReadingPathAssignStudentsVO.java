/*
 * Collects the students to assign to a reading path, marshalled as student elements inside a
 * students wrapper under the ReadingPathAssignStudents root. Both add methods return this so calls
 * can be chained, and getGuids projects the set down to each student's guid.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReadingPathAssignStudents") 
public class ReadingPathAssignStudentsVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long readingPathID;
	/**
	 * This is a HashSet, so the equals and hashCode of ReadingPathAssignStudentVO decide whether
	 * two added students count as the same one. Iteration order is not insertion order.
	 */
	private Set<ReadingPathAssignStudentVO> students;
	
	public ReadingPathAssignStudentsVO() {
		students = new HashSet<ReadingPathAssignStudentVO>();
	}
	
	public ReadingPathAssignStudentsVO add(ReadingPathAssignStudentVO vo) {
		students.add(vo);
		return this;
	}
	
	public ReadingPathAssignStudentsVO add(String guid, String firstName, String lastName) {
		students.add(new ReadingPathAssignStudentVO(guid, firstName, lastName));
		return this;
	}
	
	/**
	 * Builds a new list on each call, in the set's iteration order. Changing the list does not
	 * touch the students set, and an empty set gives an empty list.
	 */
	public List<String> getGuids() {
		List<String> result = new ArrayList<String>();
		for (ReadingPathAssignStudentVO student : students) {
			result.add(student.getGuid());
		}
		return result;
	}
	
	@XmlElementWrapper(name="students")
	@XmlElement(name="student")
	public Set<ReadingPathAssignStudentVO> getStudents() {
		return students;
	}
	
	public void setStudents(Set<ReadingPathAssignStudentVO> students) {
		this.students = students;
	}
	
	public Long getReadingPathID() {
		return readingPathID;
	}
	
	public void setReadingPathID(Long readingPathID) {
		this.readingPathID = readingPathID;
	}
}
