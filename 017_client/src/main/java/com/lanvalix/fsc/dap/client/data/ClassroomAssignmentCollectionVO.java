/*
 * A JAXB root wrapper named ClassroomAssignmentCollection that holds a list of
 * ClassroomAssignmentVO entries, each written as a classroomAssignments element. The list starts
 * out empty, so entries can be added straight after construction.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ClassroomAssignmentCollection")
public class ClassroomAssignmentCollectionVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ClassroomAssignmentVO> classroomAssignments = new ArrayList<ClassroomAssignmentVO>();
    
    @XmlElement(name="classroomAssignments")
    public List<ClassroomAssignmentVO> getClassroomAssignments() {
        return classroomAssignments;
    }

    /**
     * Replaces the list reference outright. Passing null makes a later addClassroomAssignment
     * throw NullPointerException.
     */
    public void setClassroomAssignments(List<ClassroomAssignmentVO> patronTypes) {
        this.classroomAssignments = patronTypes;
    }
    
    /**
     * Appends to whatever list is currently held, including one handed in through the setter.
     */
    public void addClassroomAssignment(ClassroomAssignmentVO vo) {
        this.classroomAssignments.add(vo);
    }
}
