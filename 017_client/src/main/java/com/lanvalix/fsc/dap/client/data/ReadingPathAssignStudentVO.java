package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A student assigned to a reading path; students are the same when their GUIDs are.
 */
@StripInvalidXml
@XmlRootElement(name = "student")
public class ReadingPathAssignStudentVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String guid;
	private String firstName;
	private String lastName;

	public ReadingPathAssignStudentVO()
	{
	}

	public ReadingPathAssignStudentVO(String guid, String firstName, String lastName)
	{
		this.guid = guid;
		this.firstName = firstName;
		this.lastName = lastName;
	}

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

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof ReadingPathAssignStudentVO))
			return false;
		ReadingPathAssignStudentVO other = (ReadingPathAssignStudentVO) obj;
		return Objects.equals(guid, other.guid);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(guid);
	}
}
