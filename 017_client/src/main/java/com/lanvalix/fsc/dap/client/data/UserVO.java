package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.data.internal.PatronTypeVO;
import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user of a site.
 */
@StripInvalidXml
@XmlRootElement(name = "User")
public class UserVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private String guid;
	private String userName;
	private String firstName;
	private String middleName;
	private String lastName;
	private String barcode;
	private boolean temporary;
	private String email;
	private String password;
	private int userStatus;
	private RoleVO role;
	private PatronTypeVO patronType;
	private boolean teacher;
	private SiteUserOrigin origin;
	private String ud1Value;
	private String ud2Value;
	private String ud3Value;
	private String ud4Value;
	private String ud5Value;
	private String gradeLevel;

	@XmlElement(name = "guid")
	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	@XmlElement(name = "userName")
	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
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

	@XmlElement(name = "middleName")
	public String getMiddleName()
	{
		return middleName;
	}

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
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

	@XmlElement(name = "barcode")
	public String getBarcode()
	{
		return barcode;
	}

	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}

	@XmlElement(name = "temporary")
	public boolean isTemporary()
	{
		return temporary;
	}

	public void setTemporary(boolean temporary)
	{
		this.temporary = temporary;
	}

	@XmlElement(name = "email")
	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	@XmlElement(name = "password")
	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	@XmlElement(name = "userStatus")
	public int getUserStatus()
	{
		return userStatus;
	}

	public void setUserStatus(int userStatus)
	{
		this.userStatus = userStatus;
	}

	@XmlElement(name = "role")
	public RoleVO getRole()
	{
		return role;
	}

	public void setRole(RoleVO role)
	{
		this.role = role;
	}

	@XmlElement(name = "patronType")
	public PatronTypeVO getPatronType()
	{
		return patronType;
	}

	public void setPatronType(PatronTypeVO patronType)
	{
		this.patronType = patronType;
	}

	@XmlElement(name = "teacher")
	public boolean isTeacher()
	{
		return teacher;
	}

	public void setTeacher(boolean teacher)
	{
		this.teacher = teacher;
	}

	@XmlElement(name = "origin")
	public SiteUserOrigin getOrigin()
	{
		return origin;
	}

	public void setOrigin(SiteUserOrigin origin)
	{
		this.origin = origin;
	}

	@XmlElement(name = "ud1Value")
	public String getUd1Value()
	{
		return ud1Value;
	}

	public void setUd1Value(String ud1Value)
	{
		this.ud1Value = ud1Value;
	}

	@XmlElement(name = "ud2Value")
	public String getUd2Value()
	{
		return ud2Value;
	}

	public void setUd2Value(String ud2Value)
	{
		this.ud2Value = ud2Value;
	}

	@XmlElement(name = "ud3Value")
	public String getUd3Value()
	{
		return ud3Value;
	}

	public void setUd3Value(String ud3Value)
	{
		this.ud3Value = ud3Value;
	}

	@XmlElement(name = "ud4Value")
	public String getUd4Value()
	{
		return ud4Value;
	}

	public void setUd4Value(String ud4Value)
	{
		this.ud4Value = ud4Value;
	}

	@XmlElement(name = "ud5Value")
	public String getUd5Value()
	{
		return ud5Value;
	}

	public void setUd5Value(String ud5Value)
	{
		this.ud5Value = ud5Value;
	}

	@XmlElement(name = "gradeLevel")
	public String getGradeLevel()
	{
		return gradeLevel;
	}

	public void setGradeLevel(String gradeLevel)
	{
		this.gradeLevel = gradeLevel;
	}
}
