package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.enums.ReadingPathStatus;
import com.lanvalix.fsc.dap.client.enums.ReadingPathType;
import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A reading path: a list of books a teacher assigns.
 */
@StripInvalidXml
@XmlRootElement(name = "ReadingPath")
public class ReadingPathVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private ReadingPathType type;
	private ReadingPathStatus status;
	private String ownerGuid;
	private List<ReadingPathBookVO> books = new ArrayList<ReadingPathBookVO>();
	private List<ReadingPathStudentVO> students = new ArrayList<ReadingPathStudentVO>();

	@XmlElement(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlElement(name = "description")
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@XmlElement(name = "type")
	public ReadingPathType getType()
	{
		return type;
	}

	public void setType(ReadingPathType type)
	{
		this.type = type;
	}

	@XmlElement(name = "status")
	public ReadingPathStatus getStatus()
	{
		return status;
	}

	public void setStatus(ReadingPathStatus status)
	{
		this.status = status;
	}

	@XmlElement(name = "ownerGuid")
	public String getOwnerGuid()
	{
		return ownerGuid;
	}

	public void setOwnerGuid(String ownerGuid)
	{
		this.ownerGuid = ownerGuid;
	}

	@XmlElementWrapper(name = "books")
	@XmlElement(name = "book")
	public List<ReadingPathBookVO> getBooks()
	{
		return books;
	}

	public void setBooks(List<ReadingPathBookVO> books)
	{
		this.books = books;
	}

	@XmlElementWrapper(name = "students")
	@XmlElement(name = "student")
	public List<ReadingPathStudentVO> getStudents()
	{
		return students;
	}

	public void setStudents(List<ReadingPathStudentVO> students)
	{
		this.students = students;
	}
}
