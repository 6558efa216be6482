package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A bookmark a user set in a book.
 */
@StripInvalidXml
@XmlRootElement(name = "bookMark")
public class BookMarkVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private Long ktsId;
	private Long userId;
	private Integer pageNumber;
	private String title;
	private Integer startIndex;
	private Integer startOffset;

	@XmlElement(name = "ktsId")
	public Long getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(Long ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name = "userId")
	public Long getUserId()
	{
		return userId;
	}

	public void setUserId(Long userId)
	{
		this.userId = userId;
	}

	@XmlElement(name = "pageNumber")
	public Integer getPageNumber()
	{
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	@XmlElement(name = "title")
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@XmlElement(name = "startIndex")
	public Integer getStartIndex()
	{
		return startIndex;
	}

	public void setStartIndex(Integer startIndex)
	{
		this.startIndex = startIndex;
	}

	@XmlElement(name = "startOffset")
	public Integer getStartOffset()
	{
		return startOffset;
	}

	public void setStartOffset(Integer startOffset)
	{
		this.startOffset = startOffset;
	}
}
