package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A student on a reading path and how far the student got.
 */
@StripInvalidXml
@XmlRootElement(name = "ReadingPathStudent")
public class ReadingPathStudentVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String guid;
	private String firstName;
	private String lastName;
	private Integer booksCompleted;

	@XmlElement(name = "guid")
	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	@XmlElement(name = "firstName")
	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	@XmlElement(name = "lastName")
	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	@XmlElement(name = "booksCompleted")
	public Integer getBooksCompleted()
	{
		return booksCompleted;
	}

	public void setBooksCompleted(Integer booksCompleted)
	{
		this.booksCompleted = booksCompleted;
	}
}
