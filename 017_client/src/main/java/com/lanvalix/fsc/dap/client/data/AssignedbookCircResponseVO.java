package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer to a checkout of a book assigned through a classroom assignment.
 */
@StripInvalidXml
@XmlRootElement(name = "AssignedbookCircResponse")
public class AssignedbookCircResponseVO extends CircResponseVO
{
	private Long assignmentID;

	@XmlElement(name = "assignmentID")
	public Long getAssignmentID()
	{
		return assignmentID;
	}

	public void setAssignmentID(Long assignmentID)
	{
		this.assignmentID = assignmentID;
	}
}
