package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A review of a title by a user.
 */
@StripInvalidXml
@XmlRootElement(name = "Review")
public class ReviewVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long id;
	private String ktsId;
	private String userGuid;
	private int rating;
	private String personalComment;

	@XmlElement(name = "id")
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	@XmlElement(name = "ktsId")
	public String getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(String ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name = "userGuid")
	public String getUserGuid()
	{
		return userGuid;
	}

	public void setUserGuid(String userGuid)
	{
		this.userGuid = userGuid;
	}

	@XmlElement(name = "rating")
	public int getRating()
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	@XmlElement(name = "personalComment")
	public String getPersonalComment()
	{
		return personalComment;
	}

	public void setPersonalComment(String personalComment)
	{
		this.personalComment = personalComment;
	}
}
